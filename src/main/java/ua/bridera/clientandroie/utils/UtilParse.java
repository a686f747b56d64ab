package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ua.bridera.clientandroie.multyfields.ProfileItem;
import ua.bridera.clientandroie.multyfields.TerminalItem;

/**
 * Класс для парсинга файлов получаемых с сервера и преобразующий эти данные в нужный нам формат.
 *
 */
public class UtilParse {
	private UtilLog utilLog;
	private Context context;

	public UtilParse(Context context) {
		utilLog = new UtilLog(context);
		this.context = context;
	}

	/* параметры:
	 * filePath – путь к файлу в котором хранятся данные которые пришли с сервера.*/
	public List<TerminalItem> parseTerminals(String filePath) {
		List<TerminalItem> list = new ArrayList<TerminalItem>();

		VTDGen vg = new VTDGen();
		// The file must be gzip-compressed XML. Namespace awareness is off, so the XPath below
		// matches plain element names.
		vg.parseGZIPFile(filePath, false);
		VTDNav vn = vg.getNav();
		AutoPilot ap = new AutoPilot(vn);
		try {
			// Each successful evalXPath leaves the cursor on one Terminal element, so the
			// getAttrVal calls below read that element's attributes.
			ap.selectXPath("/Response/TerminalsMap/Terminal");// ищем все узлы нам нужны

			while (ap.evalXPath() != -1) {
				TerminalItem item = new TerminalItem();

				int i;
				i = vn.getAttrVal("TerminalId");
				// A missing attribute (-1) leaves the field at its default, so a terminal can be
				// added with some fields unset.
				if (i != -1) item.terminalId = vn.toNormalizedString(i);

				i = vn.getAttrVal("Name");
				if (i != -1) item.name = vn.toNormalizedString(i);

				i = vn.getAttrVal("Address");
				if (i != -1) item.address = vn.toNormalizedString(i);

				i = vn.getAttrVal("CityName");
				if (i != -1) item.cityName = vn.toNormalizedString(i);

				i = vn.getAttrVal("RegionName");
				if (i != -1) item.regionName = vn.toNormalizedString(i);

				i = vn.getAttrVal("Lng");
				if (i != -1) item.lng = vn.toNormalizedString(i);

				i = vn.getAttrVal("Lat");
				if (i != -1) item.lat = vn.toNormalizedString(i);

				list.add(item);
			}

			vg.clear();
		} catch (XPathParseException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			// Terminals already collected are dropped on any failure. The caller gets an empty
			// list, just as for a file with no Terminal elements.
			list = new ArrayList<TerminalItem>();
		} catch (XPathEvalException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			list = new ArrayList<TerminalItem>();
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			list = new ArrayList<TerminalItem>();
		}

		return list;
	}

    /** Метод для парсинга Menu.xml, записывает все услуги ввиде ProfileItems, полученных из Menu.xml.
     * параметры:
     * filePath – путь к файлу в котором хранятся данные которые пришли с сервера.*/
	public List<ProfileItem> parseMenu(String filePath) {
		List<ProfileItem> list = new ArrayList<ProfileItem>();

		VTDGen vg = new VTDGen();
		vg.parseGZIPFile(filePath, false);
		VTDNav vn = vg.getNav();
		AutoPilot ap = new AutoPilot(vn);
		try {
			ap.selectXPath("/Response/Profile/MenuCollection/Menu");// ищем все узлы нам нужны

			while (ap.evalXPath() != -1) {

				// These are reset for every Menu so ids from the previous Menu never carry over.
				String _MenuId = null;
				String _ParentId = null;
				String _CategoryId = null;

				int i;
				i = vn.getAttrVal("MenuId");
				if (i != -1) _MenuId = vn.toNormalizedString(i);

				i = vn.getAttrVal("ParentId");
				if (i != -1) _ParentId = vn.toNormalizedString(i);

				i = vn.getAttrVal("CategoryId");
				if (i != -1) _CategoryId = vn.toNormalizedString(i);

				// Property elements are looked up under the Menu's first child element, not
				// directly under Menu.
				vn.push();
				vn.toElement(VTDNav.FC);
				if (vn.toElement(VTDNav.FC, "Property")) {
					ProfileItem profileItem;
					do {
						// Each Property becomes its own ProfileItem that repeats the Menu's ids,
						// so one Menu can yield several items.
						profileItem = new ProfileItem();
						profileItem.MenuId = _MenuId;
						profileItem.ParentId = _ParentId;
						profileItem.CategoryId = _CategoryId;

						i = vn.getAttrVal("Name");
						if (i != -1) profileItem.Name = vn.toNormalizedString(i);

						i = vn.getAttrVal("Value");
						if (i != -1) profileItem.Value = vn.toNormalizedString(i);

						i = vn.getAttrVal("Language");
						if (i != -1) profileItem.Language = vn.toNormalizedString(i);

						// Only properties with no Language attribute or with Language "ru" are
						// kept.
						if (profileItem.Language == null || profileItem.Language.equals("ru"))
							list.add(profileItem);

					} while (vn.toElement(VTDNav.NS, "Property"));
				}
				// The cursor goes back to the Menu before evalXPath continues, however far it
				// went down.
				vn.pop();
			}

			vg.clear();
		} catch (XPathParseException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			// Items gathered before the failure are discarded and an empty list is returned.
			list = new ArrayList<ProfileItem>();
		} catch (XPathEvalException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			list = new ArrayList<ProfileItem>();
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			list = new ArrayList<ProfileItem>();
		}

		return list;
	}

    /** ищет ver версии menu от сервера.
     * параметры:
     * filePath – путь к файлу в котором хранятся данные которые пришли с сервера.*/
	public String parseMenuVerSecond(String filePath) {
		// Returns "" when there is no Version element and "ERROR" on a parse failure. Callers can
		// tell these apart only by the string.
		String MenuVer = "";
		VTDGen vg = new VTDGen();
		vg.parseGZIPFile(filePath, false);
		VTDNav vn = vg.getNav();
		AutoPilot ap = new AutoPilot(vn);
		try {
			ap.selectXPath("/Response/Profile/Version");

			// If several Version elements exist, the last one with text wins.
			while (ap.evalXPath() != -1) {
				int i;
				i = vn.getText();// возвращает индекс текстового содержимого элемента
				if (i != -1) {
					MenuVer = vn.toNormalizedString(i);
				}
			}
			vg.clear();
		} catch (XPathParseException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			MenuVer = "ERROR";
		} catch (XPathEvalException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			MenuVer = "ERROR";
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
			MenuVer = "ERROR";
		}
		return MenuVer;
	}

    /** парсит данные полученные из QR кода и возвращает ShortName услуги.
     * параметры:
     * scanedQR – string который получился при сканировании QR code*/
	public String getShortNameFromQR(String scanedQR) {
		String ShortName = "";
		// The declaration is prepended so the parser treats the scanned bytes as UTF-8.
		String newScanedQR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + scanedQR;
		byte[] qrXMLbyte = {};
		try {
			// UTF-8 is a standard Java charset, so this catch is not expected to run.
			qrXMLbyte = newScanedQR.getBytes("UTF-8"); // нормально кодирует в bytes
		} catch (UnsupportedEncodingException e) {
			utilLog.myLogFlurry("CATCHED ", "при получении байтов из нового scanedQR", e);
		}
		VTDGen vgQR = new VTDGen();
		vgQR.setDoc(qrXMLbyte);
		try {
			vgQR.parse(true);
		} catch (ParseException e) {
			utilLog.myLogFlurry("CATCHED ", "при парсинге scanedQR", e);
		}
		VTDNav vnQR = vgQR.getNav();
		try {
			int i;
			// After parse the cursor is on the root element, so only root attributes are read.
			i = vnQR.getAttrVal("S");
			if (i != -1) ShortName = vnQR.toNormalizedString(i);
			vgQR.clear();
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
		}


		// Returns "" when the attribute is absent or parsing failed.
		return ShortName;
	}

    /** парсит данные полученные из QR кода и возвращает сумму.
     * параметры:
     * scanedQR – string который получился при сканировании QR code*/
	public String getAmountFromQR(String scanedQR) {
		String Amount = "";
		String newScanedQR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + scanedQR;
		byte[] qrXMLbyte = {};
		try {
			qrXMLbyte = newScanedQR.getBytes("UTF-8"); // нормально кодирует в bytes
		} catch (UnsupportedEncodingException e) {
			utilLog.myLogFlurry("CATCHED ", "при получении байтов из нового scanedQR", e);
		}
		VTDGen vgQR = new VTDGen();
		vgQR.setDoc(qrXMLbyte);
		try {
			vgQR.parse(true);
		} catch (ParseException e) {
			utilLog.myLogFlurry("CATCHED ", "при парсинге scanedQR", e);
		}
		VTDNav vnQR = vgQR.getNav();
		try {
			int i;
			i = vnQR.getAttrVal("A");
			if (i != -1) Amount = vnQR.toNormalizedString(i);
			vgQR.clear();
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
		}


		return Amount;
	}

    /** парсит данные полученные из QR кода и возвращает строку в xml с помощью StringBuffer.
     * параметры:
     * scanedQR – string который получился при сканировании QR code*/
	public String getAccountXml(String scanedQR) {
		// Empty defaults make a missing attribute produce an empty element instead of the text
		// "null".
		String Recipient = "";
		String RecipientCode = "";
		String Bank = "";
		String Mfo = "";
		String Account = "";
		String PayerName = "";
		String PaymentDetails = "";
		String newScanedQR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + scanedQR;
		byte[] qrXMLbyte = {};
		try {
			qrXMLbyte = newScanedQR.getBytes("UTF-8"); // нормально кодирует в bytes
		} catch (UnsupportedEncodingException e) {
			utilLog.myLogFlurry("CATCHED ", "при получении байтов из нового scanedQR", e);
		}
		VTDGen vgQR = new VTDGen();
		vgQR.setDoc(qrXMLbyte);
		try {
			vgQR.parse(true);
		} catch (ParseException e) {
			utilLog.myLogFlurry("CATCHED ", "при парсинге scanedQR", e);
		}
		VTDNav vnQR = vgQR.getNav();
		try {
			int i;
			i = vnQR.getAttrVal("R"); // Recipient
			if (i != -1) Recipient = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("RB"); // Bank
			if (i != -1) Bank = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("C"); // RecipientCode
			if (i != -1) RecipientCode = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("M"); // MFO
			if (i != -1) Mfo = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("AC"); // Account
			if (i != -1) Account = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("D"); // PaymentDetails
			if (i != -1) PaymentDetails = vnQR.toNormalizedString(i);

			i = vnQR.getAttrVal("P"); // PayerName
			if (i != -1) PayerName = vnQR.toNormalizedString(i);

			vgQR.clear();
		} catch (NavException e) {
			utilLog.myLogFlurry("CATCHED ", "", e);
		}
		// значения экранируются, чтобы спецсимволы из QR не ломали xml
		StringBuffer sb = new StringBuffer();
		// The element order here is fixed; whatever reads this string may rely on it.
		sb.append("<Fields>")
				.append("<Recipient>").append(TextUtils.htmlEncode(Recipient)).append("</Recipient>")
				.append("<RecipientCode>").append(TextUtils.htmlEncode(RecipientCode)).append("</RecipientCode>")
				.append("<Bank>").append(TextUtils.htmlEncode(Bank)).append("</Bank>")
				.append("<Mfo>").append(TextUtils.htmlEncode(Mfo)).append("</Mfo>")
				.append("<Account>").append(TextUtils.htmlEncode(Account)).append("</Account>")
				.append("<PayerName>").append(TextUtils.htmlEncode(PayerName)).append("</PayerName>")
				.append("<PaymentDetails>").append(TextUtils.htmlEncode(PaymentDetails)).append("</PaymentDetails>")
				.append("</Fields>");

		return sb.toString();
	}

}
