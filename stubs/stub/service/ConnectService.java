/*
 * Stand-in for the device-management web service the app logs in to and loads projects from.
 * A plain HTTP server on 127.0.0.1 (port 8081, the restApi root of res/xml/connect_device.xml)
 * that answers from the small data file stub/service/connect-data.xml:
 *  - the encrypted envelope (POST body <sc><api version="1.0">Base64</api></sc>, AES-256-CBC with
 *    zero padding, key and IV = cryptKey/cryptVector): GetProjects logs in (usr n = login, v =
 *    password) and answers the user with profile (and, for a dealer, its QR service user qru and,
 *    from its second login since start on, its unlock code cds) and
 *    the project list, or refuses a wrong password with a msg; AddAccount and EditAccount echo the
 *    user (accounts() lists them);
 *  - form POSTs (field xml = request XML, field p = the same encrypted): ProjectDevicesOv answers
 *    the project/area/device tree of prs/pr pg, CodeInfo (cn v) the code's serial number sn and
 *    device kind version dkv as the encrypted parameter string cn v, GetCollectionStatus
 *    the device values (dvs/d with c children) of col/dcl dclg, SetCollectionStatus the same after
 *    applying the request's c nodes setXXX/clrXXX to them (kept until stop; commands() lists them),
 *    and a Statistic* method the col/dcl/sh series (list fields and sths/sth items) the data file
 *    holds for that method, dclg and the sh's range type (rtyp) and statistic type (t), each item
 *    with the fields the data file gives it, dated the first of its month in its year counted
 *    from the current one (in the pattern of the statistic's dtf, else yyyy-MM-dd HH:mm:ss);
 *    the listing's edits: UpdateProject renames the project, collection or area whose id it names
 *    and answers encrypted (dat v), SwarmLogic keeps the posted areas' values and answers the
 *    tree, and AddDevice (p = the encrypted parameter string) adds the device of code cn to
 *    collection ag of project pg and answers that tree; the data changes last until stop.
 *    These kinds of device request are refused with the login's msg for a refused user
 *    unless their user group (us ug) is the token (usrtkn) its login issues to one of its users.
 * It decrypts with javax.crypto itself and uses no class of the app.
 */
package stub.service;

import static stub.StandInXml.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import stub.StandInXml;

public final class ConnectService {
	public static final int DEFAULT_PORT = 8081;
	private static final String DATA = "/stub/service/connect-data.xml";

	private static HttpServer server;
	private static Element data;
	private static final List<String> COMMANDS = new ArrayList<>();
	private static final List<String> ACCOUNTS = new ArrayList<>();
	private static final Set<String> LOGGED_IN = new HashSet<>();
	/** The answer to a refused user: a wrong login, or a device request without an issued token */
	private static final String REFUSED = "<msg hl=\"Login\" v=\"Wrong user name or password\" typ=\"1\"/>";

	private ConnectService() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/** Starts the server on 127.0.0.1:port; a running one is kept. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		data = loadData(DATA);
		server = StandInXml.serve(port, ConnectService::handle);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		COMMANDS.clear();
		ACCOUNTS.clear();
		LOGGED_IN.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(exchange);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				answer = answerForm(method, formFields(new String(body, StandardCharsets.UTF_8)));
			} else {
				answer = answerEnvelope(method, parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8)))));
			}
			if (answer == null) {
				status = 404;
				answer = "<error v=\"Unknown method " + method + "\"/>";
			}
		} catch (Exception e) {
			status = 400;
			answer = "<error v=\"Bad request\"/>";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- encrypted envelope -----------------------------------------------------------------

	private static String answerEnvelope(String method, Document request) throws Exception {
		Element root = request.getDocumentElement();
		Element api = child(root, "api");
		String plain = decrypt(api.getTextContent().trim());
		Element content = parse(new InputSource(new StringReader("<xml>" + plain + "</xml>"))).getDocumentElement();
		Element usr = child(content, "usr");
		String login = usr == null ? "" : usr.getAttribute("n");
		StringBuilder body = new StringBuilder();
		boolean success;
		if ("GetProjects".equals(method)) {
			Element account = findAccount(login);
			success = account != null && account.getAttribute("password").equals(usr.getAttribute("v"));
			if (success) {
				body.append(toXml(child(account, "usr")));
				// A dealer's account also names its user at the QR service.
				if (child(account, "qru") != null) {
					body.append(toXml(child(account, "qru")));
					// The QR service hands out the dealer's unlock code when the dealer first opens
					// the QR-code page (after the first login); later logins carry it.
					if (child(account, "cds") != null && LOGGED_IN.contains(login)) {
						body.append(toXml(child(account, "cds")));
					}
				}
				LOGGED_IN.add(login);
				body.append("<prs>");
				for (Element project : children(data, "project")) {
					body.append("<pre");
					for (String name : new String[] {"id", "n", "typ", "adr", "zip", "rsd", "reg", "pho"}) {
						appendAttribute(body, name, project.getAttribute(name));
					}
					body.append("/>");
				}
				body.append("</prs>");
			} else {
				body.append(REFUSED);
			}
		} else if ("AddAccount".equals(method) || "EditAccount".equals(method)) {
			success = usr != null && !login.isEmpty();
			if (usr != null) {
				ACCOUNTS.add(toXml(usr));
			}
			body.append(success ? toXml(usr) : "<msg hl=\"Account\" v=\"No user name given\" typ=\"1\"/>");
		} else {
			return null;
		}
		String format = root.getTagName();
		return "<" + format + "><api version=\"1.0\">" + encrypt(body.toString()) + "</api>"
				+ (success ? "<suc v=\"true\"/>" : "") + "</" + format + ">";
	}

	private static Element findAccount(String login) {
		for (Element account : children(data, "account")) {
			if (account.getAttribute("login").equals(login)) {
				return account;
			}
		}
		return null;
	}

	// ---- form requests ----------------------------------------------------------------------

	private static String answerForm(String method, Map<String, String> fields) throws Exception {
		if ("AddDevice".equals(method)) {
			return addDevice(formFields(decrypt(fields.get("p"))));
		}
		String xml = fields.get("xml");
		if (xml == null && fields.get("p") != null) {
			xml = decrypt(fields.get("p"));
		}
		Element request = parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// Listing, its edits, values, set and statistics answer only a user group that is a token its login issued.
		Element user = child(request, "us");
		boolean refused = (method.equals("ProjectDevicesOv") || method.equals("UpdateProject") || method.equals("SwarmLogic")
				|| method.endsWith("CollectionStatus") || method.startsWith("Statistic")) && !issued(user == null ? "" : user.getAttribute("ug"));
		if ("UpdateProject".equals(method)) {
			// Its reader takes the answer encrypted, as dat v: a msg, or none once renamed.
			String message = refused ? REFUSED : rename(request) ? "" : "<msg v=\"Unknown project, collection or area\"/>";
			return "<sc><dat v=\"" + encrypt("<sc>" + message + "</sc>") + "\"/></sc>";
		}
		if (refused) {
			return "<sc>" + REFUSED + "</sc>";
		}
		if ("ProjectDevicesOv".equals(method) || "SwarmLogic".equals(method)) {
			Element project = findProject(child(child(request, "prs"), "pr").getAttribute("pg"));
			if (project == null) {
				return "<sc><msg v=\"Unknown project\"/></sc>";
			}
			if ("SwarmLogic".equals(method)) {
				keepValues(project, request);
			}
			return "<sc>" + innerXml(child(project, "tree")) + "</sc>";
		}
		if ("GetCollectionStatus".equals(method) || "SetCollectionStatus".equals(method)) {
			Element dcl = child(child(request, "col"), "dcl");
			Element status = findStatus(dcl == null ? "" : dcl.getAttribute("dclg"));
			if (status == null) {
				return "<sc><msg v=\"Unknown collection\"/></sc>";
			}
			if ("SetCollectionStatus".equals(method)) {
				applyCommands(status, dcl);
			}
			return "<sc>" + innerXml(status) + "</sc>";
		}
		if (method.startsWith("Statistic")) {
			Element dcl = child(child(request, "col"), "dcl");
			Element sh = child(dcl, "sh");
			StringBuilder answer = new StringBuilder("<sc><col><dcl");
			appendAttribute(answer, "dclg", dcl.getAttribute("dclg"));
			answer.append("><sh");
			Element found = null;
			for (Element statistic : children(data, "statistic")) {
				if (statistic.getAttribute("m").equals(method) && statistic.getAttribute("dclg").equals(dcl.getAttribute("dclg"))
						&& statistic.getAttribute("rtyp").equals(sh.getAttribute("rtyp")) && statistic.getAttribute("t").equals(sh.getAttribute("t"))) {
					found = statistic;
				}
			}
			if (found != null) {
				for (int i = 0; i < found.getAttributes().getLength(); i++) {
					Node attribute = found.getAttributes().item(i);
					if (!"m".equals(attribute.getNodeName()) && !"dclg".equals(attribute.getNodeName()) && !"dtf".equals(attribute.getNodeName())) {
						appendAttribute(answer, attribute.getNodeName(), attribute.getNodeValue());
					}
				}
			}
			answer.append("><sths>");
			int year = LocalDate.now().getYear();
			for (Element sth : found == null ? Collections.<Element>emptyList() : children(found, "sth")) {
				// The item's fields as the data file gives them, and its date: the first of its
				// month, its year counted from this year.
				answer.append("<sth");
				for (int i = 0; i < sth.getAttributes().getLength(); i++) {
					Node attribute = sth.getAttributes().item(i);
					if (!"year".equals(attribute.getNodeName()) && !"month".equals(attribute.getNodeName())) {
						appendAttribute(answer, attribute.getNodeName(), attribute.getNodeValue());
					}
				}
				LocalDate date = LocalDate.of(year + Integer.parseInt(sth.getAttribute("year")), Integer.parseInt(sth.getAttribute("month")), 1);
				appendAttribute(answer, "dt", date.atStartOfDay().format(DateTimeFormatter.ofPattern(
						found.hasAttribute("dtf") ? found.getAttribute("dtf") : "yyyy-MM-dd HH:mm:ss")));
				answer.append("/>");
			}
			answer.append("</sths></sh></dcl></col></sc>");
			return answer.toString();
		}
		if ("CodeInfo".equals(method)) {
			Element entry = findCode(child(request, "cn").getAttribute("v"));
			if (entry != null) {
				// The code's device as the encrypted, URL-encoded parameter string sn=..&dkv=..
				String settings = "sn=" + entry.getAttribute("sn") + "&dkv=" + entry.getAttribute("dkv");
				return "<sc><cn v=\"" + URLEncoder.encode(encrypt(settings), "UTF-8") + "\"/></sc>";
			}
			return "<sc><msg v=\"Unknown code\"/></sc>";
		}
		return null;
	}

	private static Element findProject(String id) {
		for (Element project : children(data, "project")) {
			if (project.getAttribute("id").equals(id)) {
				return project;
			}
		}
		return null;
	}

	private static Element findCode(String code) {
		for (Element entry : children(data, "code")) {
			if (entry.getAttribute("v").equals(code)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The project, collection or area whose id the request names (pr pg, col/dcl dclg or ars/a ag)
	 * takes the name it gives (pn or ali; an area's ali is its value v); false for an id no
	 * project holds.
	 */
	private static synchronized boolean rename(Element request) {
		for (String[] named : new String[][] {{"prs", "pr", "pg", "pn"}, {"col", "dcl", "dclg", "ali"}, {"ars", "a", "ag", "ali"}}) {
			Element item = child(child(request, named[0]), named[1]);
			if (item == null) {
				continue;
			}
			String id = item.getAttribute(named[2]);
			String name = item.getAttribute(named[3]);
			for (Element project : children(data, "project")) {
				Element tree = child(project, "tree");
				if (project.getAttribute("id").equals(id)) {
					project.setAttribute("n", name);
					child(child(tree, "prs"), "pr").setAttribute("pn", name);
					return true;
				}
				for (Element collection : children(child(tree, "col"), "dcl")) {
					if (collection.getAttribute("id").equals(id)) {
						collection.setAttribute("n", name);
						return true;
					}
				}
				for (Element area : children(child(tree, "ars"), "a")) {
					if (area.getAttribute("id").equals(id)) {
						area.setAttribute("v", name);
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The values (v) of the posted item's areas (ars/a id) replace those of the project's areas. */
	private static synchronized void keepValues(Element project, Element request) {
		for (Element posted : children(child(request, "ars"), "a")) {
			for (Element area : children(child(child(project, "tree"), "ars"), "a")) {
				if (area.getAttribute("id").equals(posted.getAttribute("id"))) {
					area.setAttribute("v", posted.getAttribute("v"));
				}
			}
		}
	}

	/**
	 * Adds the device of code cn (its serial, as CodeInfo answers it) with description da to
	 * collection ag of project pg, and answers the project's tree; refused without an issued token
	 * (ug).
	 */
	private static synchronized String addDevice(Map<String, String> parameters) throws Exception {
		if (!issued(parameters.getOrDefault("ug", ""))) {
			return "<sc>" + REFUSED + "</sc>";
		}
		Element project = findProject(parameters.getOrDefault("pg", ""));
		Element code = findCode(parameters.getOrDefault("cn", ""));
		Element collection = null;
		for (Element dcl : project == null ? Collections.<Element>emptyList() : children(child(child(project, "tree"), "col"), "dcl")) {
			if (dcl.getAttribute("id").equals(parameters.get("ag"))) {
				collection = dcl;
			}
		}
		if (code == null || collection == null) {
			return "<sc><msg v=\"" + (code == null ? "Unknown code" : "Unknown collection") + "\"/></sc>";
		}
		Element devices = child(child(project, "tree"), "dvs");
		Element device = devices.getOwnerDocument().createElement("d");
		device.setAttribute("dg", code.getAttribute("sn"));
		device.setAttribute("n", parameters.getOrDefault("da", ""));
		device.setAttribute("sbt", "0");
		device.setAttribute("dclg", collection.getAttribute("id"));
		device.setAttribute("sn", code.getAttribute("sn"));
		devices.appendChild(device);
		return "<sc>" + innerXml(child(project, "tree")) + "</sc>";
	}

	private static boolean issued(String token) {
		if (token.isEmpty()) {
			return false;
		}
		for (Element account : children(data, "account")) {
			if (token.equals(child(account, "usr").getAttribute("usrtkn"))) {
				return true;
			}
		}
		return false;
	}

	private static Element findStatus(String dclg) {
		for (Element status : children(data, "status")) {
			if (status.getAttribute("dclg").equals(dclg)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Each c node setXXX (or clrXXX, which empties it) of the request changes the value its
	 * command sets (getXXX, or the get name and value codes the data file's command element gives)
	 * of the collection's primary device: the d with the lowest so, the first on ties. The commands
	 * are logged in the order they came.
	 */
	private static synchronized void applyCommands(Element status, Element dcl) {
		Element primary = null;
		for (Element d : children(child(status, "dvs"), "d")) {
			if (primary == null || sortOrder(d) < sortOrder(primary)) {
				primary = d;
			}
		}
		for (Element c : children(dcl, "c")) {
			String name = c.getAttribute("n");
			String value = c.getAttribute("v");
			COMMANDS.add(name + "=" + value);
			if (primary == null || name.length() < 4) {
				continue;
			}
			if (name.startsWith("clr")) {
				value = "";
			} else if (!name.startsWith("set")) {
				continue;
			}
			String get = "get" + name.substring(3);
			for (Element command : children(data, "command")) {
				if (command.getAttribute("set").equals("set" + name.substring(3))) {
					get = command.getAttribute("get");
					for (Element code : children(command, "value")) {
						if (code.getAttribute("set").equals(value)) {
							value = code.getAttribute("get");
						}
					}
				}
			}
			Element target = null;
			for (Element v : children(primary, "c")) {
				if (v.getAttribute("n").equals(get)) {
					target = v;
				}
			}
			if (target == null) {
				target = primary.getOwnerDocument().createElement("c");
				target.setAttribute("n", get);
				target.setAttribute("s", "1");
				primary.appendChild(target);
			}
			target.setAttribute("v", value);
		}
	}

	private static int sortOrder(Element d) {
		String so = d.getAttribute("so");
		return so.isEmpty() ? 0 : Integer.parseInt(so);
	}

	/** The usr elements of the AddAccount/EditAccount requests answered since the start, in order */
	public static synchronized List<String> accounts() {
		return new ArrayList<>(ACCOUNTS);
	}

	/** The c nodes (name=value) of the set requests answered since the start, in order */
	public static synchronized List<String> commands() {
		return new ArrayList<>(COMMANDS);
	}

	private static Map<String, String> formFields(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	// ---- AES envelope with this service's key (stub.StandInXml holds the shared helpers) ----

	static String decrypt(String base64) throws Exception {
		return StandInXml.decrypt(data, base64);
	}

	static String encrypt(String text) throws Exception {
		return StandInXml.encrypt(data, text);
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (!value.isEmpty()) {
			sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;")).append('"');
		}
	}
}
