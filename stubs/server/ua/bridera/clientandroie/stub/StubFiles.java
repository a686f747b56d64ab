/*
 * Part of the stand-in of the payment server (see StubServer), which can't be had here: test code,
 * not part of the app. Builds the binary answers with the JDK alone: small PNG images (service
 * logos, the sign-up captcha) and the PDF receipt of a payment.
 */
package ua.bridera.clientandroie.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class StubFiles {

	private StubFiles() {
	}

	/** Digits 0-9, 5x7 pixels, '#' set. */
	private static final String[][] DIGITS = {
			{ " ### ", "#   #", "#  ##", "# # #", "##  #", "#   #", " ### " },
			{ "  #  ", " ##  ", "  #  ", "  #  ", "  #  ", "  #  ", " ### " },
			{ " ### ", "#   #", "    #", "   # ", "  #  ", " #   ", "#####" },
			{ "#####", "   # ", "  #  ", "   # ", "    #", "#   #", " ### " },
			{ "   # ", "  ## ", " # # ", "#  # ", "#####", "   # ", "   # " },
			{ "#####", "#    ", "#### ", "    #", "    #", "#   #", " ### " },
			{ "  ## ", " #   ", "#    ", "#### ", "#   #", "#   #", " ### " },
			{ "#####", "    #", "   # ", "  #  ", " #   ", " #   ", " #   " },
			{ " ### ", "#   #", "#   #", " ### ", "#   #", "#   #", " ### " },
			{ " ### ", "#   #", "#   #", " ####", "    #", "   # ", " ##  " } };

	/** A 48x48 logo: a rounded tile in a colour taken from the icon name, a white disc on it. */
	static byte[] logo(String icon) {
		// The logo is a drawn placeholder rather than the service's own picture: its colour comes
		// only from icon.hashCode(), so one icon name always gives the same tile, and two names
		// can share a colour.
		int size = 48;
		int[] px = new int[size * size];
		int h = icon.hashCode();
		int colour = 0xFF000000 | (0x40 + (h & 0x7F)) << 16 | (0x40 + (h >> 8 & 0x7F)) << 8 | (0x40 + (h >> 16 & 0x7F));
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int cx = Math.max(Math.max(6 - x, x - (size - 7)), 0), cy = Math.max(Math.max(6 - y, y - (size - 7)), 0);
				boolean inTile = cx * cx + cy * cy <= 36;
				int dx = x - size / 2, dy = y - size / 2;
				boolean inDisc = dx * dx + dy * dy <= 100;
				px[y * size + x] = !inTile ? 0 : inDisc ? 0xFFFFFFFF : colour;
			}
		}
		return png(size, size, px);
	}

	/** The captcha picture: the digits of text, scaled, shifted and speckled. */
	static byte[] captcha(String text, Random random) {
		int scale = 4, cell = 5 * scale + 8, w = text.length() * cell + 8, hgt = 7 * scale + 16;
		int[] px = new int[w * hgt];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xFFF0F0E0;
		for (int c = 0; c < text.length(); c++) {
			String[] glyph = DIGITS[text.charAt(c) - '0'];
			int ox = 4 + c * cell + random.nextInt(5), oy = 4 + random.nextInt(8);
			int colour = 0xFF000000 | random.nextInt(0x60) << 16 | random.nextInt(0x60) << 8 | random.nextInt(0x90);
			for (int gy = 0; gy < 7; gy++)
				for (int gx = 0; gx < 5; gx++)
					if (glyph[gy].charAt(gx) == '#')
						for (int sy = 0; sy < scale; sy++)
							for (int sx = 0; sx < scale; sx++)
								px[(oy + gy * scale + sy) * w + ox + gx * scale + sx] = colour;
		}
		for (int i = 0; i < w * hgt / 12; i++)
			px[random.nextInt(px.length)] = 0xFF000000 | random.nextInt(0xFFFFFF);
		return png(w, hgt, px);
	}

	/** PNG, 8-bit RGBA, from ARGB pixels. */
	static byte[] png(int w, int h, int[] argb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				raw.write(p >> 16 & 0xFF);
				raw.write(p >> 8 & 0xFF);
				raw.write(p & 0xFF);
				raw.write(p >>> 24);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.writeBytes(new byte[] { 8, 6, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xFF);
		out.write(v >>> 8 & 0xFF);
		out.write(v & 0xFF);
	}

	/** A one-page PDF (Helvetica, so the text is transliterated to Latin) with one line per entry. */
	static byte[] pdf(List<String> lines) {
		StringBuilder content = new StringBuilder("BT /F1 16 Tf 40 380 Td 20 TL");
		boolean first = true;
		for (String line : lines) {
			content.append(" (").append(pdfText(latin(line))).append(") ").append(first ? "Tj /F1 11 Tf" : "'");
			first = false;
		}
		content.append(" ET");
		byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);

		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 420] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.US_ASCII) + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static String pdfText(String s) {
		return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	private static final String CYR = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяіїєґ";
	private static final String[] LAT = { "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "i", "k", "l", "m", "n", "o",
			"p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya", "i", "i", "ie", "g" };

	/** Russian and Ukrainian letters to Latin; anything else outside ASCII becomes '?'. */
	static String latin(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			int i = CYR.indexOf(Character.toLowerCase(c));
			if (i >= 0) {
				String l = LAT[i];
				sb.append(Character.isUpperCase(c) && !l.isEmpty() ? Character.toUpperCase(l.charAt(0)) + l.substring(1) : l);
			} else if (c == '№') {
				sb.append("No.");
			} else {
				sb.append(c < 128 ? c : '?');
			}
		}
		return sb.toString();
	}
}
