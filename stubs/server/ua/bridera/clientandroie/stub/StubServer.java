/*
 * STAND-IN of the payment server, which can't be had here. Test code only (the test source root
 * stubs/server), not part of the app: plain Java on the JDK's com.sun.net.httpserver, started
 * in-process on a free port of 127.0.0.1 by the start example and the tests.
 *
 * It answers every request the app sends, in the form the app parses, from the request's values
 * and the state it keeps in memory: users with their password verifier, sessions by cookie,
 * activation and confirmation codes, wallets with balances that payments and withdrawals change,
 * cards, templates, notifications, transactions by month; the catalogue, terminals and bills come
 * from the data files beside it (StubCatalogue). No answer is fixed.
 *
 *   POST /login       Authentication, Authentication2, Activation, Activation2, ReAuthentication
 *   POST /operation   every other request; both paths dispatch on the element the body's
 *                     <Request> holds, answers are XML (gzip when the app accepts it; profile.gzip
 *                     and terminals.gzip always gzip with Content-Encoding: gzip)
 *   GET  /logo/<icon>.png          a generated PNG for each icon of the catalogue, 404 otherwise
 *   GET  /autocomplete/<catalog>   <Entries><Entry Name=".." Value=".."/></Entries>, 404 otherwise
 * Failures use the envelope <Response><Error>CODE</Error><Message>text</Message></Response>.
 * Every wallet payment is confirmed with a code (CONFIRM_CODE_IS_EMPTY first), a card payment with
 * the card's CVV; a new card pays only after its activation code. Dates are taken from java.time,
 * the real clock the app's Calendar reads too.
 *
 * Password verifier: the server keeps hex(SHA-256(Salt + Password)); the app sends
 * ClientKey = hex(SHA-256(verifier + ServerKey)) (UTF-8, lower-case hex), as Util.getClientKey
 * computes it; ServerKey is a fresh nonce per Authentication.
 *
 * One server per JVM. startOnce() starts it and sets the system property clientandroie.server
 * (read once by the app's Const) to its address; call it before Const loads (e.g. in @BeforeClass).
 * Robolectric loads this class again in each sandbox class loader, so a static field alone would
 * start one server per sandbox. The instance is therefore kept JVM-wide in System.getProperties()
 * (key clientandroie.server.instance), and the static methods below reach it by reflection, which
 * works from any class loader: tests always talk to the one instance the app talks to.
 * What tests read or set: lastCode(phone) (the latest SMS activation, registration, card
 * activation or payment confirmation code sent to that phone), lastCaptcha(), addUser(...),
 * deposit(...), balance(...), expireSessions(), newProfileVersion(), deleteNotifications(phone),
 * paymentStatus(...), addCard(...), hold(op) / release().
 */
package ua.bridera.clientandroie.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ua.bridera.clientandroie.stub.StubCatalogue.Account;
import ua.bridera.clientandroie.stub.StubCatalogue.Meter;
import ua.bridera.clientandroie.stub.StubCatalogue.Product;
import ua.bridera.clientandroie.stub.StubCatalogue.Service;

public final class StubServer {

	/** The system property the app's Const reads for the server address. */
	public static final String PROPERTY = "clientandroie.server";
	private static final String INSTANCE = "clientandroie.server.instance";
	/** The version the app is told about; the app's versionCode is 14. */
	private static final String APP_VERSION = "14";

	// ---------------------------------------------------------------- start, and the tests' handle

	/** Starts the one server of this JVM unless it runs already; returns its address. */
	public static String startOnce() {
		Properties props = System.getProperties();
		synchronized (props) {
			if (props.get(INSTANCE) == null) {
				try {
					StubServer server = new StubServer();
					props.put(INSTANCE, server);
					System.setProperty(PROPERTY, server.base);
				} catch (Exception e) {
					throw new IllegalStateException("the stand-in server did not start", e);
				}
			}
			return System.getProperty(PROPERTY);
		}
	}

	/** The latest code sent to this phone (380XXXXXXXXX or 0XXXXXXXXX), null if none. */
	public static String lastCode(String phone) {
		return (String) call("codeSentTo", phone);
	}

	/** The text of the latest captcha picture. */
	public static String lastCaptcha() {
		return (String) call("captchaText");
	}

	/** Registers a user (as sign-up does) with one empty wallet; the app is not yet activated. */
	public static void addUser(String phone, String email, String password) {
		call("registerUser", phone, email, password);
	}

	/** Cash paid in at a terminal into the user's first wallet, e.g. "500.00". */
	public static void deposit(String phone, String amount) {
		call("terminalDeposit", phone, amount);
	}

	/** The balance of the user's first wallet, e.g. "397.50". */
	public static String balance(String phone) {
		return (String) call("walletBalance", phone);
	}

	/** The user deletes all their notifications elsewhere (on the web site). */
	public static void deleteNotifications(String phone) {
		call("dropNotes", phone);
	}

	/** The bank reports a payment's new status later, e.g. 5 (in processing) or 6 (hold). */
	public static void paymentStatus(String phone, String transactionId, int status) {
		call("setTxStatus", phone, transactionId, status);
	}

	/** A card the user added and activated elsewhere (on the web site). */
	public static void addCard(String phone, String pan, String cvv) {
		call("activeCard", phone, pan, cvv);
	}

	/**
	 * The next request of this kind (e.g. "OrderPay") is answered only after release(): what the
	 * user does while it runs.
	 */
	public static void hold(String op) {
		call("holdNext", op);
	}

	public static void release() {
		call("releaseHeld");
	}

	/** Forgets every session, so the next request with an old cookie gets USER_UNAUTHORIZED. */
	public static void expireSessions() {
		call("dropSessions");
	}

	/** Publishes the same catalogue under the next version, as the server does when it changes. */
	public static void newProfileVersion() {
		call("nextProfileVersion");
	}

	private static Object call(String name, Object... args) {
		startOnce();
		Object server = System.getProperties().get(INSTANCE);
		for (Method m : server.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(server, args);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException(name);
	}

	// ---------------------------------------------------------------- state

	private static final int ANONYMOUS = 0, PASSWORD_OK = 1, AUTHENTICATED = 2;
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private static final class User {
		String login, email, salt, verifier, activationCode;
		final Set<String> appIds = new LinkedHashSet<>();
		final List<Wallet> wallets = new ArrayList<>();
		final List<Card> cards = new ArrayList<>();
		final List<Template> templates = new ArrayList<>();
		final List<Note> notes = new ArrayList<>();
		final List<Tx> txs = new ArrayList<>();
	}

	private static final class Wallet {
		int id;
		String name, number;
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		final List<Movement> movements = new ArrayList<>();
	}

	private static final class Movement {
		LocalDateTime date;
		BigDecimal amount;
		String details;
	}

	private static final class Card {
		int id, status;
		String alias, pan, expire, cvv, code;
	}

	private static final class Template {
		int id;
		Service service;
		String name, fields, amount, notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone;
		LocalDateTime date;
	}

	private static final class Note {
		int id;
		String title, body;
		boolean isNew = true;
		LocalDateTime date;
	}

	/** A meter reading paid with a utility bill. */
	private static final class PaidMeter {
		String id, name, tariff, oldValue, newValue, amount, unit;
	}

	private static final class Tx {
		long id;
		int status;
		LocalDateTime date;
		Service service;
		Map<String, String> fields;
		String account, instrument;
		BigDecimal amount, commission;
		Wallet wallet, target;
		Account bill;
		final Map<String, BigDecimal> products = new LinkedHashMap<>();
		final List<PaidMeter> meters = new ArrayList<>();
		Check check;
	}

	/** The last checked order: the only source of the service, account and amount of a payment. */
	private static final class Check {
		Service service;
		Map<String, String> fields;
		String account;
		BigDecimal amount;
		Account bill;
		Wallet target;
	}

	private static final class Registration {
		String phone, email, password, code;
	}

	private static final class Session {
		final String id;
		int state = ANONYMOUS;
		User user;
		String login, serverKey, captcha, confirmCode;
		boolean staySigned;
		Registration registration;
		Check check;

		Session(String id) {
			this.id = id;
		}
	}

	/** A refused request: answered with the error envelope. */
	private static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One POST: the parsed body, its session and what goes back. */
	private static final class Call {
		Req req;
		Session session;
		String setCookie;
		byte[] file;
	}

	private final StubCatalogue cat;
	private final byte[] profileUnchangedGz, terminalsGz;
	private byte[] profileGz;
	private final HttpServer http;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, User> authIds = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> logos = new HashMap<>();
	private String captcha;
	private int nextWalletId = 11, nextCardId = 7, nextTemplateId = 3, nextNoteId = 5;
	private long nextTxId = 100555;

	private StubServer() throws Exception {
		cat = new StubCatalogue();
		profileGz = StubCatalogue.gzip(cat.profileXml);
		profileUnchangedGz = StubCatalogue.gzip(cat.profileUnchangedXml);
		terminalsGz = StubCatalogue.gzip(cat.terminalsXml);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/login", this::post);
		http.createContext("/operation", this::post);
		http.createContext("/logo/", this::logo);
		http.createContext("/autocomplete/", this::autocomplete);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread, so that the server's dispatcher thread is a daemon too and
		// never keeps the JVM alive
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---------------------------------------------------------------- accessors for tests (reflection)

	private synchronized String codeSentTo(String phone) {
		return codes.get(login(phone));
	}

	private synchronized String captchaText() {
		return captcha;
	}

	private synchronized void registerUser(String phone, String email, String password) {
		createUser(login(phone), email, password);
	}

	private synchronized void terminalDeposit(String phone, String amount) {
		Wallet w = users.get(login(phone)).wallets.get(0);
		BigDecimal sum = decimal(amount);
		w.balance = w.balance.add(sum);
		move(w, sum, "Пополнение наличными через терминал");
	}

	private synchronized String walletBalance(String phone) {
		return money(users.get(login(phone)).wallets.get(0).balance);
	}

	private synchronized void setTxStatus(String phone, String transactionId, int status) throws Refusal {
		tx(users.get(login(phone)), transactionId).status = status;
	}

	private synchronized void dropNotes(String phone) {
		users.get(login(phone)).notes.clear();
	}

	private synchronized void activeCard(String phone, String pan, String cvv) {
		Card k = new Card();
		k.id = nextCardId++;
		k.alias = "Карта " + pan.substring(12);
		k.pan = pan.substring(0, 4) + " " + pan.substring(4, 6) + "** **** " + pan.substring(12);
		// Every card added this way expires 1230, whatever the card, and none of cardAdd's checks
		// run here: no Luhn, expiry or CVV format check, and no duplicate check. The card is
		// active at once (status 2) with no activation code.
		k.expire = "1230";
		k.cvv = cvv;
		k.status = 2;
		users.get(login(phone)).cards.add(k);
	}

	private String holdOp;
	private CountDownLatch holdLatch;

	private synchronized void holdNext(String op) {
		holdOp = op;
		holdLatch = new CountDownLatch(1);
	}

	private synchronized void releaseHeld() {
		if (holdLatch != null)
			holdLatch.countDown();
	}

	private synchronized CountDownLatch held(String op) {
		if (!op.equals(holdOp))
			return null;
		holdOp = null;
		return holdLatch;
	}

	private synchronized void dropSessions() {
		sessions.clear();
	}

	private synchronized void nextProfileVersion() {
		String old = "<Version>" + cat.version + "</Version>";
		cat.version = String.valueOf(Integer.parseInt(cat.version) + 1);
		cat.profileXml = new String(cat.profileXml, StandardCharsets.UTF_8)
				.replace(old, "<Version>" + cat.version + "</Version>").getBytes(StandardCharsets.UTF_8);
		profileGz = StubCatalogue.gzip(cat.profileXml);
	}

	private static String login(String phone) {
		return phone.length() == 10 && phone.startsWith("0") ? "38" + phone : phone;
	}

	// ---------------------------------------------------------------- HTTP

	private void post(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Call c = new Call();
			c.req = new Req(body);
			CountDownLatch latch = held(c.req.op);
			if (latch != null)
				latch.await(20, TimeUnit.SECONDS);
			String xml;
			synchronized (this) {
				String sid = sessionId(ex.getRequestHeaders().getFirst("Cookie"));
				c.session = sid == null ? null : sessions.get(sid);
				try {
					xml = handle(c);
				} catch (Refusal r) {
					xml = "<Response><Error>" + r.code + "</Error><Message>" + esc(r.getMessage()) + "</Message></Response>";
				}
			}
			if (c.setCookie != null)
				ex.getResponseHeaders().add("Set-Cookie", "SID=" + c.setCookie + "; Path=/");
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (c.file != null)
				sendRaw(ex, 200, "application/octet-stream", c.file, true);
			else
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), accept != null && accept.contains("gzip"));
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
		}
	}

	private void logo(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/logo/".length());
		String icon = name.endsWith(".png") ? name.substring(0, name.length() - 4) : null;
		byte[] png = null;
		synchronized (this) {
			if (icon != null && cat.icons.contains(icon))
				png = logos.computeIfAbsent(icon, StubFiles::logo);
		}
		if (png == null)
			send(ex, 404, "text/plain", new byte[0], false);
		else
			send(ex, 200, "image/png", png, false);
	}

	/** Sent gzip: the app reads a plain body of a GET with the platform's default charset. */
	private void autocomplete(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/autocomplete/".length()),
				StandardCharsets.UTF_8);
		List<String[]> entries = cat.catalogs.get(name);
		if (entries == null) {
			send(ex, 404, "text/plain", new byte[0], false);
			return;
		}
		StringBuilder sb = new StringBuilder("<Entries>");
		for (String[] e : entries)
			sb.append("<Entry Name=\"").append(esc(e[0])).append("\" Value=\"").append(esc(e[1])).append("\"/>");
		sb.append("</Entries>");
		send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8), true);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
		sendRaw(ex, status, type, gzip ? StubCatalogue.gzip(body) : body, gzip);
	}

	/** out as it is; gzipped: it is gzip data already (sent with Content-Encoding: gzip). */
	private static void sendRaw(HttpExchange ex, int status, String type, byte[] out, boolean gzipped)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (gzipped)
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The value of the first name=value pair of the Cookie header (the app may send "" or "null"). */
	private static String sessionId(String cookie) {
		if (cookie == null)
			return null;
		String pair = cookie.split(";")[0].trim();
		int eq = pair.indexOf('=');
		return eq < 0 ? null : pair.substring(eq + 1).trim();
	}

	private Session newSession(Call c) {
		Session s = new Session(hex(16));
		sessions.put(s.id, s);
		c.setCookie = s.id;
		c.session = s;
		return s;
	}

	private User user(Call c) throws Refusal {
		if (c.session == null || c.session.state != AUTHENTICATED)
			throw new Refusal("USER_UNAUTHORIZED", "Сеанс завершён. Войдите снова");
		return c.session.user;
	}

	private String handle(Call c) throws Refusal {
		Req r = c.req;
		switch (r.op) {
		case "Authentication": return authentication(c);
		case "Authentication2": return authentication2(c);
		case "Activation": return activation(c);
		case "Activation2": return activation2(c);
		case "ReAuthentication": return reAuthentication(c);
		case "SignOut":
			if (c.session != null)
				sessions.remove(c.session.id);
			return "<Response><SignOut/></Response>";
		case "UserInfo": return "<Response>" + userInfo(user(c)) + "</Response>";
		case "Profile":
			c.file = cat.version.equals(text(r.get("Version"))) ? profileUnchangedGz : profileGz;
			return null;
		case "TerminalsMap":
			c.file = terminalsGz;
			return null;
		case "PaymentHistory": return paymentHistory(user(c), r);
		case "WalletStatement": return walletStatement(user(c), r);
		case "WalletWithdraw": return walletWithdraw(user(c));
		case "WalletUpdate": return walletUpdate(user(c), r);
		case "TemplateAdd": return templateSave(user(c), r, true);
		case "TemplateEdit": return templateSave(user(c), r, false);
		case "TemplateDelete": return templateDelete(user(c), r);
		case "CardAdd": return cardAdd(user(c), r);
		case "CardActivate": return cardActivate(user(c), r);
		case "CardUpdate": return cardUpdate(user(c), r);
		case "CardDelete": return cardDelete(user(c), r);
		case "Notifications": return "<Response>" + notesXml(user(c)) + "</Response>";
		case "NotificationContent": return notificationContent(user(c), r);
		case "NotificationDelete": return notificationDelete(user(c), r);
		case "OrderCheck": return orderCheck(c, user(c));
		case "CommissionGet": return commissionGet(c, user(c));
		case "CommissionGetByServiceId": return commissionByService(user(c), r);
		case "OrderPay": return orderPay(c, user(c));
		case "OrderConfirm": return orderConfirm(user(c), r);
		case "OrderCancel": return orderCancel(c, user(c));
		case "PdfReceipt": return pdfReceipt(user(c), r);
		case "SignUp.Captcha": return signUpCaptcha(c);
		case "SignUp.InputData": return signUpInputData(c);
		case "SignUp.ConfirmCode": return signUpConfirmCode(c);
		default: throw new Refusal("UNKNOWN_REQUEST", "Неизвестный запрос");
		}
	}

	// ---------------------------------------------------------------- sign-in and activation

	private String authentication(Call c) {
		String login = text(c.req.get("Login"));
		Session s = newSessionOrReset(c);
		s.login = login;
		s.serverKey = hex(16);
		User u = users.get(login);
		// an unknown login gets a salt all the same; it fails at the client key
		String salt = u != null ? u.salt : sha256("salt of " + login).substring(0, 16);
		return "<Response><Authentication><Salt>" + salt + "</Salt><ServerKey>" + s.serverKey + "</ServerKey><AppVersion>"
				+ APP_VERSION + "</AppVersion></Authentication></Response>";
	}

	private Session newSessionOrReset(Call c) {
		if (c.session == null)
			return newSession(c);
		Session s = new Session(c.session.id);
		sessions.put(s.id, s);
		c.session = s;
		return s;
	}

	private String authentication2(Call c) throws Refusal {
		Session s = c.session;
		if (s == null || s.serverKey == null)
			throw new Refusal("USER_UNAUTHORIZED", "Сеанс завершён. Войдите снова");
		String serverKey = s.serverKey;
		s.serverKey = null;
		User u = users.get(s.login);
		String clientKey = text(c.req.get("ClientKey"));
		if (u == null || clientKey.isEmpty() || !clientKey.equalsIgnoreCase(sha256(u.verifier + serverKey)))
			throw new Refusal("INVALID_LOGIN_OR_PASSWORD", "Неверный номер телефона или пароль");
		s.user = u;
		s.staySigned = text(c.req.get("StaySigned")).equals("true");
		if (u.appIds.contains(text(c.req.get("AppId")))) {
			s.state = AUTHENTICATED;
			return "<Response><Authentication2>" + authIdXml(s) + "<IsActivated>true</IsActivated>" + userInfo(u)
					+ "</Authentication2></Response>";
		}
		s.state = PASSWORD_OK;
		return "<Response><Authentication2><IsActivated>false</IsActivated></Authentication2></Response>";
	}

	/** An AuthId for staying signed in, when the user asked for it at sign-in. */
	private String authIdXml(Session s) {
		if (!s.staySigned)
			return "";
		String authId = hex(20);
		authIds.put(authId, s.user);
		return "<AuthId>" + authId + "</AuthId>";
	}

	private String activation(Call c) throws Refusal {
		if (c.session == null || c.session.state != PASSWORD_OK)
			throw new Refusal("USER_UNAUTHORIZED", "Сеанс завершён. Войдите снова");
		User u = c.session.user;
		u.activationCode = sendCode(u.login);
		return "<Response><Activation/></Response>";
	}

	private String activation2(Call c) throws Refusal {
		if (c.session == null || c.session.state != PASSWORD_OK)
			throw new Refusal("USER_UNAUTHORIZED", "Сеанс завершён. Войдите снова");
		User u = c.session.user;
		if (u.activationCode == null || !u.activationCode.equals(text(c.req.get("Code"))))
			throw new Refusal("INVALID_ACTIVATION_CODE", "Неверный код активации");
		u.activationCode = null;
		String appId = newAppId(u);
		c.session.state = AUTHENTICATED;
		return "<Response><Activation2><AppId>" + appId + "</AppId>" + authIdXml(c.session) + userInfo(u)
				+ "</Activation2></Response>";
	}

	private String reAuthentication(Call c) throws Refusal {
		String authId = text(c.req.get("AuthId"));
		User u = authIds.get(authId);
		if (u == null)
			throw new Refusal("USER_UNAUTHORIZED", "Сохранённый вход недействителен. Войдите с паролем");
		Session s = c.session != null ? c.session : newSession(c);
		s.user = u;
		s.state = AUTHENTICATED;
		return "<Response><ReAuthentication><AppVersion>" + APP_VERSION + "</AppVersion><AuthId>" + authId + "</AuthId>"
				+ userInfo(u) + "</ReAuthentication></Response>";
	}

	private String newAppId(User u) {
		String appId = hex(16);
		u.appIds.add(appId);
		return appId;
	}

	/** A new 6-digit code "sent by SMS" to the phone; tests read it with lastCode. */
	private String sendCode(String phone) {
		// No SMS leaves this server. The code is only kept in codes under the phone, where
		// lastCode reads it, and a later code to the same phone replaces the earlier one.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	// ---------------------------------------------------------------- registration

	private String signUpCaptcha(Call c) {
		Session s = c.session != null ? c.session : newSession(c);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++)
			text.append(random.nextInt(10));
		s.captcha = captcha = text.toString();
		return "<Response><SignUp.Captcha><Captcha>"
				+ Base64.getEncoder().encodeToString(StubFiles.captcha(s.captcha, random))
				+ "</Captcha></SignUp.Captcha></Response>";
	}

	private String signUpInputData(Call c) throws Refusal {
		Session s = c.session;
		if (s == null || s.captcha == null)
			throw new Refusal("CAPTCHA_EXPIRED", "Картинка устарела. Начните регистрацию заново");
		Req r = c.req;
		String phone = text(r.get("Phone")), email = text(r.get("Email")), password = r.get("Password");
		if (!text(r.get("Captcha")).equals(s.captcha))
			throw new Refusal("INVALID_CAPTCHA", "Неверно введены цифры с картинки");
		if (!phone.matches("380\\d{9}"))
			throw new Refusal("INVALID_PHONE", "Укажите номер мобильного телефона");
		if (users.containsKey(phone))
			throw new Refusal("USER_EXISTS", "Этот номер телефона уже зарегистрирован");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Refusal("INVALID_EMAIL", "Неверный адрес электронной почты");
		if (password == null || password.length() < 6)
			throw new Refusal("INVALID_PASSWORD", "Пароль должен содержать не менее 6 символов");
		Registration reg = new Registration();
		reg.phone = phone;
		reg.email = email;
		reg.password = password;
		reg.code = sendCode(phone);
		s.registration = reg;
		return "<Response><SignUp.InputData/></Response>";
	}

	private String signUpConfirmCode(Call c) throws Refusal {
		Session s = c.session;
		if (s == null || s.registration == null)
			throw new Refusal("REGISTRATION_NOT_FOUND", "Начните регистрацию заново");
		Registration reg = s.registration;
		if (!reg.code.equals(text(c.req.get("ConfirmCode"))))
			throw new Refusal("INVALID_CONFIRM_CODE", "Неверный код подтверждения");
		if (users.containsKey(reg.phone))
			throw new Refusal("USER_EXISTS", "Этот номер телефона уже зарегистрирован");
		User u = createUser(reg.phone, reg.email, reg.password);
		String appId = newAppId(u);
		s.registration = null;
		s.captcha = null;
		s.user = u;
		s.state = AUTHENTICATED;
		return "<Response><SignUp.ConfirmCode><AppId>" + appId + "</AppId>" + userInfo(u) + "</SignUp.ConfirmCode></Response>";
	}

	private User createUser(String login, String email, String password) {
		User u = new User();
		u.login = login;
		u.email = email;
		u.salt = hex(8);
		u.verifier = sha256(u.salt + password);
		Wallet w = new Wallet();
		w.id = nextWalletId++;
		w.name = "Основной";
		w.number = login;
		u.wallets.add(w);
		note(u, "Добро пожаловать", "<p>Ваш кошелёк №" + w.number + " открыт.</p>"
				+ "<p>Пополнить его можно в терминалах и с платёжной карты.</p>");
		users.put(login, u);
		return u;
	}

	private void note(User u, String title, String body) {
		Note n = new Note();
		n.id = nextNoteId++;
		n.title = title;
		n.body = body;
		n.date = LocalDateTime.now();
		u.notes.add(n);
	}

	// ---------------------------------------------------------------- user info and lists

	private String userInfo(User u) {
		return "<UserInfo><Version>" + cat.version + "</Version><ActiveServices>" + cat.activeServices()
				+ "</ActiveServices>" + walletsXml(u) + cardsXml(u) + templatesXml(u) + notesXml(u) + "</UserInfo>";
	}

	private String walletsXml(User u) {
		StringBuilder sb = new StringBuilder("<Wallets>");
		for (Wallet w : u.wallets)
			sb.append("<Wallet WalletId=\"").append(w.id).append("\" Name=\"").append(esc(w.name)).append("\" Number=\"")
					.append(w.number).append("\" TypeId=\"1\" Limit=\"0.00\" Balance=\"").append(money(w.balance))
					.append("\" BlockedAmount=\"0.00\"/>");
		return sb.append("</Wallets>").toString();
	}

	private String cardsXml(User u) {
		StringBuilder sb = new StringBuilder("<Cards>");
		for (Card k : u.cards)
			sb.append("<Card CardId=\"").append(k.id).append("\" Alias=\"").append(esc(k.alias)).append("\" Pan=\"")
					.append(k.pan).append("\" Expire=\"").append(k.expire).append("\" StatusId=\"").append(k.status)
					.append("\"/>");
		return sb.append("</Cards>").toString();
	}

	private String templatesXml(User u) {
		StringBuilder sb = new StringBuilder("<Templates>");
		for (Template t : u.templates)
			sb.append("<Template TemplateId=\"").append(t.id).append("\" Name=\"").append(esc(t.name))
					.append("\" MenuKey=\"").append(esc(t.service.shortName)).append("\" MenuId=\"").append(t.service.menuId)
					.append("\" ServiceName=\"").append(esc(t.service.caption)).append("\" Amount=\"").append(esc(t.amount))
					.append("\" Fields=\"").append(esc(t.fields)).append("\" DatePost=\"").append(DATE_TIME.format(t.date))
					.append("\" Notify=\"").append(t.notify).append("\" NotifyPeriod=\"").append(esc(t.notifyPeriod))
					.append("\" NextNotifyDate=\"").append(t.nextNotifyDate).append("\" NotifyEmail=\"")
					.append(esc(t.notifyEmail)).append("\" NotifyPhone=\"").append(esc(t.notifyPhone)).append("\"/>");
		return sb.append("</Templates>").toString();
	}

	private String notesXml(User u) {
		StringBuilder sb = new StringBuilder("<Notifications>");
		for (Note n : u.notes)
			sb.append("<Notification Id=\"").append(n.id).append("\" Title=\"").append(esc(n.title)).append("\" IsNew=\"")
					.append(n.isNew).append("\" DatePost=\"").append(DATE_TIME.format(n.date)).append("\"/>");
		return sb.append("</Notifications>").toString();
	}

	// ---------------------------------------------------------------- wallets

	private static Wallet wallet(User u, String id) throws Refusal {
		for (Wallet w : u.wallets)
			if (String.valueOf(w.id).equals(text(id)))
				return w;
		throw new Refusal("INVALID_WALLET_ID", "Кошелёк не найден");
	}

	private static void move(Wallet w, BigDecimal amount, String details) {
		Movement m = new Movement();
		m.date = LocalDateTime.now();
		m.amount = amount;
		m.details = details;
		w.movements.add(m);
	}

	private String walletUpdate(User u, Req r) throws Refusal {
		Wallet w = wallet(u, r.get("WalletId"));
		String name = text(r.get("Name"));
		if (name.isEmpty())
			throw new Refusal("INVALID_NAME", "Введите название кошелька");
		w.name = name;
		return "<Response>" + walletsXml(u) + "</Response>";
	}

	private String walletStatement(User u, Req r) throws Refusal {
		Wallet w = wallet(u, r.get("WalletId"));
		YearMonth month = month(r.get("Date"));
		StringBuilder sb = new StringBuilder("<Response><WalletStatement>");
		for (Movement m : w.movements)
			if (YearMonth.from(m.date).equals(month))
				sb.append("<Movement Date=\"").append(DATE_TIME.format(m.date)).append("\" Amount=\"").append(money(m.amount))
						.append("\" PaymentDetails=\"").append(esc(m.details)).append("\" StatusId=\"2\"/>");
		return sb.append("</WalletStatement></Response>").toString();
	}

	private String walletWithdraw(User u) {
		StringBuilder sb = new StringBuilder("<Response><WalletWithdraw>");
		for (String[] w : cat.withdraw)
			sb.append("<Instrument Name=\"").append(esc(w[0])).append("\" Commission=\"").append(esc(w[1]))
					.append("\" CommissionDetails=\"").append(esc(w[2])).append("\"/>");
		return sb.append("</WalletWithdraw></Response>").toString();
	}

	/** "01.MM.yyyy" as the app sends it. */
	private static YearMonth month(String date) throws Refusal {
		try {
			return YearMonth.from(LocalDate.parse(text(date), DAY));
		} catch (RuntimeException e) {
			throw new Refusal("INVALID_DATE", "Неверная дата");
		}
	}

	// ---------------------------------------------------------------- templates

	private String templateSave(User u, Req r, boolean add) throws Refusal {
		Template t;
		if (add) {
			t = new Template();
			t.service = cat.byKey(text(r.get("MenuKey")));
			if (t.service == null)
				throw new Refusal("INVALID_SERVICE", "Услуга не найдена");
		} else {
			t = template(u, r.get("TemplateId"));
		}
		String name = text(r.get("Name"));
		if (name.isEmpty())
			throw new Refusal("INVALID_TEMPLATE_NAME", "Введите название шаблона");
		String notify = text(r.get("Notify")).equals("true") ? "true" : "false";
		String next = "";
		if (notify.equals("true")) {
			try {
				next = ISO.format(LocalDate.parse(text(r.get("NextNotifyDate")), DAY).atStartOfDay());
			} catch (RuntimeException e) {
				throw new Refusal("INVALID_NOTIFY_DATE", "Укажите дату напоминания");
			}
		}
		String fields = text(r.raw("Fields"));
		BigDecimal amount = decimal(r.get("Amount"));
		t.name = name;
		t.fields = fields.startsWith("<Fields>") ? fields : "<Fields>" + fields + "</Fields>";
		t.amount = amount == null ? "" : money(amount);
		t.notify = notify;
		t.nextNotifyDate = next;
		t.notifyPeriod = notify.equals("true") ? text(r.get("NotifyPeriod")) : "";
		t.notifyEmail = text(r.get("NotifyEmail"));
		t.notifyPhone = text(r.get("NotifyPhone"));
		t.date = LocalDateTime.now();
		if (add) {
			t.id = nextTemplateId++;
			u.templates.add(t);
		}
		return "<Response>" + templatesXml(u) + "</Response>";
	}

	private String templateDelete(User u, Req r) throws Refusal {
		u.templates.remove(template(u, r.get("TemplateId")));
		return "<Response>" + templatesXml(u) + "</Response>";
	}

	private static Template template(User u, String id) throws Refusal {
		for (Template t : u.templates)
			if (String.valueOf(t.id).equals(text(id)))
				return t;
		throw new Refusal("INVALID_TEMPLATE_ID", "Шаблон не найден");
	}

	// ---------------------------------------------------------------- cards

	private String cardAdd(User u, Req r) throws Refusal {
		String pan = text(r.get("Pan")).replaceAll("\\s", ""), expire = text(r.get("Expire")), cvv = text(r.get("Cvv"));
		if (!pan.matches("\\d{16}") || !luhn(pan))
			throw new Refusal("INVALID_CARD_NUMBER", "Неверный номер карты");
		if (!expire.matches("(0[1-9]|1[0-2])\\d\\d"))
			throw new Refusal("INVALID_EXPIRE", "Неверный срок действия карты");
		YearMonth until = YearMonth.of(2000 + Integer.parseInt(expire.substring(2)), Integer.parseInt(expire.substring(0, 2)));
		if (until.isBefore(YearMonth.now()))
			throw new Refusal("CARD_EXPIRED", "Срок действия карты истёк");
		if (!cvv.matches("\\d{3}"))
			throw new Refusal("INVALID_CVV", "Неверный CVV-код");
		String masked = pan.substring(0, 4) + " " + pan.substring(4, 6) + "** **** " + pan.substring(12);
		for (Card k : u.cards)
			if (k.pan.equals(masked))
				throw new Refusal("CARD_EXISTS", "Эта карта уже добавлена");
		Card k = new Card();
		k.id = nextCardId++;
		k.alias = text(r.get("Alias")).isEmpty() ? "Карта " + pan.substring(12) : text(r.get("Alias"));
		k.pan = masked;
		k.expire = expire;
		k.cvv = cvv;
		k.status = 1;
		// the bank blocks a small sum with this code in its description; the user reads it there
		k.code = sendCode(u.login);
		u.cards.add(k);
		return "<Response>" + cardsXml(u) + "</Response>";
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static Card card(User u, String id) throws Refusal {
		for (Card k : u.cards)
			if (String.valueOf(k.id).equals(text(id)))
				return k;
		throw new Refusal("INVALID_CARD_ID", "Карта не найдена");
	}

	private String cardActivate(User u, Req r) throws Refusal {
		Card k = card(u, r.get("CardId"));
		if (k.status == 1) {
			if (!k.code.equals(text(r.get("VCode"))))
				throw new Refusal("INVALID_ACTIVATION_CODE", "Неверный код активации карты");
			k.status = 2;
		}
		return "<Response>" + cardsXml(u) + "</Response>";
	}

	private String cardUpdate(User u, Req r) throws Refusal {
		Card k = card(u, r.get("CardId"));
		String alias = text(r.get("Alias"));
		if (alias.isEmpty())
			throw new Refusal("INVALID_NAME", "Введите название карты");
		k.alias = alias;
		return "<Response>" + cardsXml(u) + "</Response>";
	}

	private String cardDelete(User u, Req r) throws Refusal {
		u.cards.remove(card(u, r.get("CardId")));
		return "<Response>" + cardsXml(u) + "</Response>";
	}

	// ---------------------------------------------------------------- notifications

	private static Note noteOf(User u, String id) throws Refusal {
		for (Note n : u.notes)
			if (String.valueOf(n.id).equals(text(id)))
				return n;
		throw new Refusal("INVALID_NOTIFICATION_ID", "Уведомление уже удалено");
	}

	private String notificationContent(User u, Req r) throws Refusal {
		Note n = noteOf(u, r.get("Id"));
		n.isNew = false;
		return "<Response><NotificationContent><Body>" + esc(n.body) + "</Body></NotificationContent></Response>";
	}

	private String notificationDelete(User u, Req r) throws Refusal {
		u.notes.remove(noteOf(u, r.get("Id")));
		return "<Response><NotificationDelete/></Response>";
	}

	// ---------------------------------------------------------------- payments

	private static String instrumentTypes(Service s, BigDecimal amount) {
		return "<InstrumentTypes><Card>" + money(commission(s.cardPct, s.cardMin, amount)) + "</Card>"
				+ (s.walletPct == null ? "" : "<Wallet>" + money(commission(s.walletPct, s.walletMin, amount)) + "</Wallet>")
				+ "</InstrumentTypes>";
	}

	/** percent of the amount, at least min (no commission when both are 0). */
	private static BigDecimal commission(BigDecimal pct, BigDecimal min, BigDecimal amount) {
		BigDecimal c = amount.multiply(pct).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		return c.max(min);
	}

	private String orderCheck(Call c, User u) throws Refusal {
		Req r = c.req;
		Service s = cat.byKey(text(r.get("ServiceKey")));
		if (s == null || s.serviceId == null || !s.serviceId.equals(text(r.get("ServiceId"))))
			throw new Refusal("SERVICE_UNAVAILABLE", "Услуга временно недоступна");
		if (!s.payableInApp())
			throw new Refusal("PAY_ONLY_ON_THE_WEB", "Эту услугу можно оплатить только на сайте");
		Check k = new Check();
		k.service = s;
		k.fields = fields(r.raw("Account"));
		k.account = mainValue(s, k.fields);
		if (s.shortName.equals("bank-transfer")) {
			checkBankDetails(k.fields);
		} else {
			if (k.account.isEmpty())
				throw new Refusal("INVALID_ACCOUNT", "Заполните реквизиты платежа");
			if (s.pattern != null && !k.account.matches(s.pattern))
				throw new Refusal("INVALID_ACCOUNT", s.patternError);
		}
		if (s.shortName.startsWith("easypay-money-deposit")) {
			String number = s.field.equals("Phone") ? login(k.account) : k.account;
			for (User owner : users.values())
				for (Wallet w : owner.wallets)
					if (w.number.equals(number))
						k.target = w;
			if (k.target == null)
				throw new Refusal("WALLET_NOT_FOUND", "Кошелёк не найден");
		}
		StringBuilder sb = new StringBuilder("<Response><OrderCheck>");
		if (s.communal() || s.withoutAmount) {
			k.bill = cat.accounts.get(s.shortName + "/" + k.account);
			if (k.bill == null)
				throw new Refusal("ACCOUNT_NOT_FOUND", "Лицевой счёт не найден");
		}
		if (s.withoutAmount) {
			k.amount = decimal(k.bill.fixedAmount);
		} else if (s.communal()) {
			k.amount = BigDecimal.ZERO;
			for (Product p : k.bill.products)
				k.amount = k.amount.add(decimal(p.amount));
		} else {
			k.amount = decimal(r.get("Amount"));
			if (k.amount == null || k.amount.signum() <= 0)
				throw new Refusal("INVALID_AMOUNT", "Введите сумму платежа");
			if (s.min != null && s.max != null && (k.amount.compareTo(s.min) < 0 || k.amount.compareTo(s.max) > 0))
				throw new Refusal("INVALID_AMOUNT", "Сумма платежа должна быть от " + s.min.toPlainString() + " до "
						+ s.max.toPlainString() + " грн");
		}
		sb.append(instrumentTypes(s, k.amount));
		if (k.bill != null && s.accountInfo != null)
			sb.append("<AccountInfo>").append(esc("<AccountInfo><UserName>" + esc(k.bill.userName) + "</UserName><Address>"
					+ esc(k.bill.address == null ? "" : k.bill.address) + "</Address></AccountInfo>")).append("</AccountInfo>");
		if (s.withoutAmount)
			sb.append("<Amount.Min>").append(money(k.amount)).append("</Amount.Min><Amount.Max>").append(money(k.amount))
					.append("</Amount.Max>");
		if (s.communal()) {
			sb.append("<Products>");
			for (Product p : k.bill.products) {
				sb.append("<Product><ProductId>").append(esc(p.id)).append("</ProductId><Name lang=\"ru\">").append(esc(p.name))
						.append("</Name><Account>").append(esc(k.bill.number)).append("</Account><Address>")
						.append(esc(k.bill.address)).append("</Address><UserName>").append(esc(k.bill.userName))
						.append("</UserName><Date>").append(DAY.format(LocalDate.now().withDayOfMonth(1))).append("</Date><Amount>")
						.append(p.amount).append("</Amount><Debt>").append(p.debt).append("</Debt><Parameters><MetersOnly>")
						.append(p.metersOnly).append("</MetersOnly></Parameters><Meters>");
				for (Meter m : p.meters)
					sb.append("<Meter><Id>").append(esc(m.id)).append("</Id><Name lang=\"ru\">").append(esc(m.name))
							.append("</Name><OldValue>").append(m.oldValue).append("</OldValue><Unit>").append(esc(m.unit))
							.append("</Unit><Tariff>").append(m.tariff).append("</Tariff></Meter>");
				sb.append("</Meters></Product>");
			}
			sb.append("</Products>");
		}
		if ("OblEnergo".equals(s.template))
			sb.append(cat.oblenergoTariffs);
		c.session.check = k;
		return sb.append("</OrderCheck></Response>").toString();
	}

	private static void checkBankDetails(Map<String, String> f) throws Refusal {
		if (value(f, "Recipient").isEmpty())
			throw new Refusal("INVALID_ACCOUNT", "Укажите получателя");
		if (!value(f, "RecipientCode").matches("\\d{8}|\\d{10}"))
			throw new Refusal("INVALID_ACCOUNT", "Код получателя: 8 или 10 цифр");
		if (!value(f, "Mfo").matches("\\d{6}"))
			throw new Refusal("INVALID_ACCOUNT", "МФО банка: 6 цифр");
		if (!value(f, "Account").matches("\\d{5,14}|UA\\d{27}"))
			throw new Refusal("INVALID_ACCOUNT", "Неверный счёт получателя");
		if (value(f, "PaymentDetails").isEmpty())
			throw new Refusal("INVALID_ACCOUNT", "Укажите назначение платежа");
	}

	private String commissionGet(Call c, User u) throws Refusal {
		Check k = c.session.check;
		if (k == null)
			throw new Refusal("ORDER_NOT_FOUND", "Данные платежа устарели. Проверьте их снова");
		BigDecimal amount = decimal(c.req.get("Amount"));
		if (amount == null || amount.signum() < 0)
			throw new Refusal("INVALID_AMOUNT", "Неверная сумма платежа");
		k.amount = amount;
		return "<Response><CommissionGet>" + instrumentTypes(k.service, amount) + "</CommissionGet></Response>";
	}

	private String commissionByService(User u, Req r) throws Refusal {
		Service s = cat.byServiceId(text(r.get("ServiceId")));
		if (s == null)
			throw new Refusal("SERVICE_UNAVAILABLE", "Услуга временно недоступна");
		BigDecimal amount = decimal(r.get("Amount"));
		if (amount == null || amount.signum() <= 0)
			throw new Refusal("INVALID_AMOUNT", "Введите сумму платежа");
		return "<Response><CommissionGetByServiceId>" + instrumentTypes(s, amount) + "</CommissionGetByServiceId></Response>";
	}

	private String orderPay(Call c, User u) throws Refusal {
		Req r = c.req;
		Session s = c.session;
		Check k = s.check;
		if (k == null)
			throw new Refusal("ORDER_NOT_FOUND", "Данные платежа устарели. Проверьте их снова");
		BigDecimal amount = r.get("Amount") != null ? decimal(r.get("Amount")) : k.amount;
		if (amount == null || amount.signum() <= 0)
			throw new Refusal("INVALID_AMOUNT", "Неверная сумма платежа");
		Tx t = new Tx();
		if (r.raw("Wallet") != null) {
			if (k.service.walletPct == null)
				throw new Refusal("INSTRUMENT_NOT_ALLOWED", "Эту услугу можно оплатить только картой");
			Wallet w = wallet(u, r.get("WalletId"));
			String code = text(r.get("ConfirmCode"));
			if (code.isEmpty()) {
				s.confirmCode = sendCode(u.login);
				throw new Refusal("CONFIRM_CODE_IS_EMPTY", "Код подтверждения отправлен в SMS на номер +" + u.login);
			}
			if (!code.equals(s.confirmCode))
				throw new Refusal("INVALID_CONFIRM_CODE", "Неверный код подтверждения");
			s.confirmCode = null;
			t.wallet = w;
			t.instrument = "Кошелёк " + w.number;
			t.commission = commission(k.service.walletPct, k.service.walletMin, amount);
		} else {
			Card card = card(u, r.get("CardId"));
			if (card.status == 1)
				throw new Refusal("CARD_NOT_ACTIVATED", "Карта не активирована. Введите код активации карты");
			if (!card.cvv.equals(text(r.get("Cvv"))))
				throw new Refusal("INVALID_CVV", "Неверный CVV-код карты");
			t.instrument = "Карта " + card.pan;
			t.commission = commission(k.service.cardPct, k.service.cardMin, amount);
		}
		t.id = nextTxId++;
		t.status = 1;
		t.date = LocalDateTime.now();
		t.service = k.service;
		t.fields = k.fields;
		t.account = k.service.shortName.equals("bank-transfer") ? value(k.fields, "Account") : k.account;
		t.amount = amount;
		t.bill = k.bill;
		t.target = k.target;
		t.check = k;
		String orders = r.raw("Orders");
		if (orders != null) {
			Matcher m = Pattern.compile("<Order>(.*?)</Order>", Pattern.DOTALL).matcher(orders);
			while (m.find()) {
				Req order = new Req("<Request><Order>" + m.group(1) + "</Order></Request>");
				t.products.put(text(order.get("ProductId")), decimal(order.get("Amount")));
				paidMeters(t, m.group(1));
			}
		} else if (r.get("ProductId") != null) {
			t.products.put(text(r.get("ProductId")), amount);
			paidMeters(t, text(r.raw("PaymentInfo")));
		}
		u.txs.add(t);
		s.check = null;
		return "<Response><OrderPay><TransactionId>" + t.id + "</TransactionId></OrderPay></Response>";
	}

	/** The meter readings sent for one product (values may be the text "null"). */
	private static void paidMeters(Tx t, String xml) {
		Matcher m = Pattern.compile("<Meter>(.*?)</Meter>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			Req meter = new Req("<Request><Meter>" + m.group(1) + "</Meter></Request>");
			PaidMeter p = new PaidMeter();
			p.id = reading(meter.get("Id"));
			p.name = reading(meter.get("Name"));
			p.tariff = reading(meter.get("Tariff"));
			p.oldValue = reading(meter.get("OldValue"));
			p.newValue = reading(meter.get("NewValue"));
			p.amount = reading(meter.get("Amount"));
			if (t.bill != null)
				for (Product pr : t.bill.products)
					for (Meter bm : pr.meters)
						if (bm.id.equals(p.id)) {
							p.unit = bm.unit;
							if (p.name.isEmpty())
								p.name = bm.name;
						}
			t.meters.add(p);
		}
	}

	private static String reading(String s) {
		String v = text(s);
		return v.equals("null") ? "" : v;
	}

	private String orderConfirm(User u, Req r) throws Refusal {
		Tx t = tx(u, r.get("TransactionId"));
		if (t.status == 1)
			confirm(u, t);
		return "<Response><OrderConfirm><Status>" + t.status + "</Status>" + walletsXml(u) + "</OrderConfirm></Response>";
	}

	/** Takes the money: from the wallet (declined when it is short) or from the card. */
	private void confirm(User u, Tx t) {
		// The payment settles at once. It takes status 2, or 3 when the wallet is short, and
		// statuses such as 5 or 6 appear only when a test sets them through paymentStatus.
		BigDecimal total = t.amount.add(t.commission);
		String what = t.service.caption + ", " + t.account;
		if (t.wallet != null) {
			if (t.wallet.balance.compareTo(total) < 0) {
				t.status = 3;
				note(u, "Платёж №" + t.id + " отклонён", "<p>" + esc(what) + ": недостаточно средств в кошельке.</p>");
				return;
			}
			t.wallet.balance = t.wallet.balance.subtract(total);
			move(t.wallet, total.negate(), "Оплата: " + what);
		}
		t.status = 2;
		if (t.target != null) {
			t.target.balance = t.target.balance.add(t.amount);
			move(t.target, t.amount, "Пополнение: " + t.instrument);
		}
		if (t.bill != null) {
			for (Product p : t.bill.products) {
				BigDecimal paid = t.products.get(p.id);
				if (paid != null)
					p.amount = money(decimal(p.amount).subtract(paid).max(BigDecimal.ZERO));
				for (Meter m : p.meters)
					for (PaidMeter pm : t.meters)
						if (pm.id.equals(m.id) && decimal(pm.newValue) != null
								&& decimal(pm.newValue).compareTo(decimal(m.oldValue)) >= 0)
							m.oldValue = pm.newValue;
			}
		}
		note(u, "Платёж №" + t.id + " проведён", "<p>" + esc(what) + "</p><p>Сумма: " + money(t.amount)
				+ " грн, комиссия: " + money(t.commission) + " грн.</p>");
	}

	/** A cancelled order may be paid again: its check is open once more. */
	private String orderCancel(Call c, User u) throws Refusal {
		Tx t = tx(u, c.req.get("TransactionId"));
		if (t.status == 1) {
			t.status = 3;
			c.session.check = t.check;
		}
		return "<Response><OrderCancel><Status>" + t.status + "</Status></OrderCancel></Response>";
	}

	private static Tx tx(User u, String id) throws Refusal {
		for (Tx t : u.txs)
			if (String.valueOf(t.id).equals(text(id)))
				return t;
		throw new Refusal("INVALID_TRANSACTION_ID", "Платёж не найден");
	}

	private String paymentHistory(User u, Req r) throws Refusal {
		YearMonth month = month(r.get("Date"));
		StringBuilder sb = new StringBuilder("<Response><PaymentHistory>");
		for (Tx t : u.txs) {
			if (!YearMonth.from(t.date).equals(month))
				continue;
			sb.append("<Payment TransactionId=\"").append(t.id).append("\" DatePost=\"").append(DATE_TIME.format(t.date))
					.append("\" Description=\"").append(esc(t.service.caption)).append("\" Account=\"").append(esc(t.account))
					.append("\" Amount=\"").append(money(t.amount)).append("\" Total=\"").append(money(t.amount.add(t.commission)))
					.append("\" InstrumentValue=\"").append(esc(t.instrument)).append("\" StatusId=\"").append(t.status)
					.append("\" ServiceKey=\"").append(esc(t.service.shortName)).append("\"><Details>");
			if (t.service.shortName.equals("bank-transfer"))
				sb.append("<BankingDetails><Payee><Name>").append(esc(value(t.fields, "Recipient"))).append("</Name><Id>")
						.append(esc(value(t.fields, "RecipientCode"))).append("</Id><Bank><Name>").append(esc(value(t.fields, "Bank")))
						.append("</Name><Mfo>").append(esc(value(t.fields, "Mfo"))).append("</Mfo><Account>")
						.append(esc(value(t.fields, "Account"))).append("</Account></Bank></Payee><Payer><Name>")
						.append(esc(value(t.fields, "PayerName"))).append("</Name></Payer><Narrative><Name>")
						.append(esc(value(t.fields, "PaymentDetails"))).append("</Name></Narrative></BankingDetails>");
			if (!t.meters.isEmpty()) {
				sb.append("<PaymentInfo><Meters>");
				for (PaidMeter m : t.meters)
					sb.append("<Meter><Id>").append(esc(m.id)).append("</Id><Name lang=\"ru\">").append(esc(m.name))
							.append("</Name><OldValue>").append(esc(m.oldValue)).append("</OldValue><NewValue>")
							.append(esc(m.newValue)).append("</NewValue><Tariff>").append(esc(m.tariff)).append("</Tariff><Unit>")
							.append(esc(m.unit == null ? "" : m.unit)).append("</Unit><Amount>").append(esc(m.amount))
							.append("</Amount></Meter>");
				sb.append("</Meters></PaymentInfo>");
			}
			sb.append("</Details></Payment>");
		}
		return sb.append("</PaymentHistory></Response>").toString();
	}

	private String pdfReceipt(User u, Req r) throws Refusal {
		Tx t = tx(u, r.get("TransactionId"));
		List<String> lines = new ArrayList<>();
		lines.add("Квитанция № " + t.id);
		lines.add("Дата: " + DATE_TIME.format(t.date));
		lines.add("Услуга: " + t.service.caption);
		lines.add("Счёт: " + t.account);
		for (PaidMeter m : t.meters)
			lines.add("  " + m.name + ": " + m.oldValue + " - " + m.newValue + " " + (m.unit == null ? "" : m.unit));
		lines.add("Сумма: " + money(t.amount) + " грн");
		lines.add("Комиссия: " + money(t.commission) + " грн");
		lines.add("Итого: " + money(t.amount.add(t.commission)) + " грн");
		lines.add("Оплачено: " + t.instrument);
		lines.add("Статус: " + (t.status == 2 ? "проведён" : t.status == 3 ? "отклонён" : "в обработке"));
		return "<Response><PdfReceipt><Receipt>" + Base64.getEncoder().encodeToString(StubFiles.pdf(lines))
				+ "</Receipt></PdfReceipt></Response>";
	}

	// ---------------------------------------------------------------- request parsing and helpers

	/**
	 * The request body, read leniently: the app concatenates most values into the XML unescaped,
	 * so no XML parser is used. op is the element inside Request; get/raw find a child element by
	 * name (nested elements of the same name are counted, so Account inside Account works).
	 */
	private static final class Req {
		final String op, body;

		Req(String xml) {
			Matcher m = Pattern.compile("<Request>\\s*<([A-Za-z][\\w.]*)\\s*(/?)>").matcher(xml);
			if (!m.find()) {
				op = "";
				body = "";
			} else {
				op = m.group(1);
				String inner = m.group(2).equals("/") ? "" : element(xml.substring(m.start(1) - 1), op);
				body = inner == null ? "" : inner;
			}
		}

		/** The element's content as sent, "" for an empty element, null when absent. */
		String raw(String tag) {
			return element(body, tag);
		}

		/** The element's text with XML entities resolved, null when absent. */
		String get(String tag) {
			String raw = element(body, tag);
			return raw == null ? null : unescape(raw);
		}
	}

	private static String element(String xml, String tag) {
		Matcher open = Pattern.compile("<" + Pattern.quote(tag) + "\\s*(/?)>").matcher(xml);
		if (!open.find())
			return null;
		if (open.group(1).equals("/"))
			return "";
		int depth = 1;
		Matcher any = Pattern.compile("<(/?)" + Pattern.quote(tag) + "\\s*(/?)>").matcher(xml);
		any.region(open.end(), xml.length());
		while (any.find()) {
			if (any.group(2).equals("/"))
				continue;
			if (any.group(1).equals("/")) {
				if (--depth == 0)
					return xml.substring(open.end(), any.start());
			} else {
				depth++;
			}
		}
		return xml.substring(open.end());
	}

	/** The fields of an account: child elements by name, or {"": value} for a plain value. */
	private static Map<String, String> fields(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null)
			return map;
		if (raw.indexOf('<') < 0) {
			map.put("", unescape(raw).trim());
			return map;
		}
		Matcher m = Pattern.compile("<([A-Za-z][\\w.]*)\\s*(?:/>|>(.*?)</\\1\\s*>)", Pattern.DOTALL).matcher(raw);
		while (m.find()) {
			String inner = m.group(2) == null ? "" : m.group(2);
			if (inner.indexOf('<') >= 0)
				map.putAll(fields(inner));
			else
				map.put(m.group(1), unescape(inner).trim());
		}
		return map;
	}

	/** The value that identifies the account: the service's account field, else the only value. */
	private static String mainValue(Service s, Map<String, String> f) {
		if (f.containsKey(s.field))
			return f.get(s.field);
		if (f.containsKey(""))
			return f.get("");
		return f.isEmpty() ? "" : f.values().iterator().next();
	}

	private static String value(Map<String, String> f, String name) {
		String v = f == null ? null : f.get(name);
		return v == null ? "" : v;
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	/** "120,50" or "120.50"; null when it is not a number. */
	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(text(s).replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		Matcher m = Pattern.compile("&(lt|gt|quot|apos|amp|#(\\d+)|#x([0-9a-fA-F]+));").matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String e = m.group(1);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
					: e.equals("amp") ? "&" : m.group(2) != null ? new String(Character.toChars(Integer.parseInt(m.group(2))))
					: new String(Character.toChars(Integer.parseInt(m.group(3), 16)));
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
