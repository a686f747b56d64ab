/*
 * Part of the stand-in of the payment server (see StubServer), which can't be had here: test code,
 * not part of the app. Reads the stand-in's data files that lie beside this class: profile.xml (the
 * catalogue it serves as profile.gzip), terminals.xml (served as terminals.gzip) and billing.xml
 * (commission rules, utility accounts with products and meters, tariffs, autocomplete catalogues,
 * withdraw instruments). Accounts are the server's state: paying them moves their meters on.
 */
package ua.bridera.clientandroie.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class StubCatalogue {

	/** One service (a Menu with a ShortName) of the profile, with its billing rule. */
	static final class Service {
		String menuId, shortName, serviceId, template, caption, accountInfo;
		boolean withoutAmount;
		BigDecimal min, max;
		/** Commission percents and minimums; walletPct null means the wallet can't pay it. */
		BigDecimal cardPct = BigDecimal.ZERO, cardMin = BigDecimal.ZERO, walletPct, walletMin = BigDecimal.ZERO;
		/** The field that holds the account, its pattern and the message when it doesn't match. */
		String field = "Account", pattern, patternError;

		boolean payableInApp() {
			return "GenericPayment".equals(template) || "OblEnergo".equals(template)
					|| "GenericCommunal".equals(template) || "bank-transfer".equals(shortName);
		}

		boolean communal() {
			return "OblEnergo".equals(template) || "GenericCommunal".equals(template);
		}
	}

	static final class Meter {
		String id, name, oldValue, unit, tariff;
	}

	static final class Product {
		String id, name, amount, debt, metersOnly;
		final List<Meter> meters = new ArrayList<>();
	}

	/** A bill the server looks up by service and account number. */
	static final class Account {
		String service, number, userName, address, fixedAmount;
		final List<Product> products = new ArrayList<>();
	}

	String version;
	/** profile.xml and terminals.xml as served (before gzip). */
	byte[] profileXml, terminalsXml;
	/** The profile answer for an app that has the current version: no Version, no menu. */
	final byte[] profileUnchangedXml = "<Response><Profile/></Response>".getBytes(StandardCharsets.UTF_8);
	final Map<String, Service> services = new LinkedHashMap<>();
	final Set<String> icons = new LinkedHashSet<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	/** The OblenergoTariffs element, written out as XML. */
	String oblenergoTariffs;
	/** Catalogue name to its entries (name, value). */
	final Map<String, List<String[]>> catalogs = new LinkedHashMap<>();
	/** Withdraw instruments: Name, Commission, CommissionDetails. */
	final List<String[]> withdraw = new ArrayList<>();

	StubCatalogue() throws Exception {
		profileXml = read("profile.xml");
		terminalsXml = read("terminals.xml");
		readProfile(parse(profileXml));
		readBilling(parse(read("billing.xml")));
	}

	Service byKey(String shortName) {
		return shortName == null ? null : services.get(shortName.toLowerCase());
	}

	Service byServiceId(String serviceId) {
		for (Service s : services.values())
			if (s.serviceId != null && s.serviceId.equals(serviceId))
				return s;
		return null;
	}

	/** "101, 102, ...": the ServiceIds the catalogue offers. */
	String activeServices() {
		StringBuilder sb = new StringBuilder();
		for (Service s : services.values())
			if (s.serviceId != null)
				sb.append(sb.length() == 0 ? "" : ", ").append(s.serviceId);
		return sb.toString();
	}

	private void readProfile(Document doc) {
		version = text((Element) doc.getElementsByTagName("Version").item(0));
		NodeList menus = doc.getElementsByTagName("Menu");
		for (int i = 0; i < menus.getLength(); i++) {
			Element menu = (Element) menus.item(i);
			Service s = new Service();
			s.menuId = menu.getAttribute("MenuId");
			NodeList props = menu.getElementsByTagName("Property");
			for (int j = 0; j < props.getLength(); j++) {
				Element p = (Element) props.item(j);
				String name = p.getAttribute("Name"), value = p.getAttribute("Value"), lang = p.getAttribute("Language");
				if (!lang.isEmpty() && !lang.equals("ru"))
					continue;
				switch (name) {
				case "ShortName": s.shortName = value; break;
				case "ServiceId": s.serviceId = value; break;
				case "Template": s.template = value; break;
				case "Caption": s.caption = value; break;
				case "Icon": icons.add(value); break;
				case "AccountInfo": s.accountInfo = value; break;
				case "WithoutAmount": s.withoutAmount = value.equals("True"); break;
				case "Amount.Min": s.min = new BigDecimal(value); break;
				case "Amount.Max": s.max = new BigDecimal(value); break;
				default: break;
				}
			}
			if (s.shortName != null)
				services.put(s.shortName.toLowerCase(), s);
		}
	}

	private void readBilling(Document doc) throws Exception {
		NodeList list = doc.getElementsByTagName("Service");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Service s = byKey(e.getAttribute("Key"));
			s.cardPct = decimal(e, "Card", BigDecimal.ZERO);
			s.cardMin = decimal(e, "CardMin", BigDecimal.ZERO);
			s.walletPct = decimal(e, "Wallet", null);
			s.walletMin = decimal(e, "WalletMin", BigDecimal.ZERO);
			if (e.hasAttribute("Field"))
				s.field = e.getAttribute("Field");
			if (e.hasAttribute("Pattern")) {
				s.pattern = e.getAttribute("Pattern");
				s.patternError = e.getAttribute("Error");
			}
		}
		list = doc.getElementsByTagName("Account");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Account a = new Account();
			a.service = e.getAttribute("Service");
			a.number = e.getAttribute("Number");
			a.userName = attr(e, "UserName");
			a.address = attr(e, "Address");
			a.fixedAmount = attr(e, "Amount");
			NodeList products = e.getElementsByTagName("Product");
			for (int j = 0; j < products.getLength(); j++) {
				Element pe = (Element) products.item(j);
				Product p = new Product();
				p.id = pe.getAttribute("Id");
				p.name = pe.getAttribute("Name");
				p.amount = pe.getAttribute("Amount");
				p.debt = pe.getAttribute("Debt");
				p.metersOnly = pe.getAttribute("MetersOnly");
				NodeList meters = pe.getElementsByTagName("Meter");
				for (int k = 0; k < meters.getLength(); k++) {
					Element me = (Element) meters.item(k);
					Meter m = new Meter();
					m.id = me.getAttribute("Id");
					m.name = me.getAttribute("Name");
					m.oldValue = me.getAttribute("OldValue");
					m.unit = me.getAttribute("Unit");
					m.tariff = me.getAttribute("Tariff");
					p.meters.add(m);
				}
				a.products.add(p);
			}
			accounts.put(a.service + "/" + a.number, a);
		}
		Element tariffs = (Element) doc.getElementsByTagName("OblenergoTariffs").item(0);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(tariffs), new StreamResult(sw));
		oblenergoTariffs = sw.toString();
		list = doc.getElementsByTagName("Catalog");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			List<String[]> entries = new ArrayList<>();
			NodeList es = e.getElementsByTagName("Entry");
			for (int j = 0; j < es.getLength(); j++) {
				Element en = (Element) es.item(j);
				entries.add(new String[] { en.getAttribute("Name"), en.getAttribute("Value") });
			}
			catalogs.put(e.getAttribute("Name"), entries);
		}
		list = doc.getElementsByTagName("Withdraw");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			withdraw.add(new String[] { e.getAttribute("Name"), e.getAttribute("Commission"), e.getAttribute("CommissionDetails") });
		}
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static BigDecimal decimal(Element e, String name, BigDecimal absent) {
		return e.hasAttribute(name) ? new BigDecimal(e.getAttribute(name)) : absent;
	}

	private static String text(Node n) {
		return n == null ? "" : n.getTextContent().trim();
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** A data file beside this class (the build copies them to the test class path). */
	private static byte[] read(String name) throws IOException {
		try (InputStream in = StubCatalogue.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	static byte[] gzip(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(data);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
