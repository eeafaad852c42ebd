/*
 * Stand-in for the dealer/QR service of the dealer area ("briteRex" pages, QR codes, dealer
 * registration). A plain HTTP server on 127.0.0.1 (port 8083, the restApi root and QR URLs of
 * res/xml/qr_urls.xml and qr_settings.xml) that answers from what the request carries and the
 * small data file stub/dealer/dealer-data.xml:
 *  - the encrypted envelope (POST body <sc|qr><api version="1.0">Base64</api></sc|qr>, AES-256-CBC
 *    with zero padding, key and IV = cryptKey/cryptVector of the data file):
 *    Login (usr n = login, v = password) answers the dealer's usr and code list (cds/cod) or
 *    refuses a wrong password with a msg; AddAccount/EditAccount (user and device registration,
 *    "sc") echo usr with an id, and cno, prs and dcs as sent; the QR pages ("qr", path qr/generate)
 *    answer the codes they sent plus the logged-in dealer's list;
 *  - GET q/<short code> or ?q=<short code>, and POST CodeInfo (cn v): the code's entry.
 *  - the product catalog of qr_products.xml (path products, any method): the data file's
 *    <products> element;
 *  - GET files/<name>: the text of the data file's <file name="<name>" type="..."> as a file of
 *    that content type (the downloads of the list pages).
 * It decrypts with javax.crypto itself and uses no class of the app.
 */
package stub.dealer;

import static stub.StandInXml.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;


import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import stub.StandInXml;

public final class DealerService {
	public static final int DEFAULT_PORT = 8083;
	private static final String DATA = "/stub/dealer/dealer-data.xml";

	private static HttpServer server;
	private static Element data;
	private static int nextId = 1;

	private DealerService() {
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
		server = StandInXml.serve(port, DealerService::handle);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			String query = exchange.getRequestURI().getQuery();
			if (path.startsWith("/files/")) {
				sendFile(exchange, method);
				return;
			}
			if ("products".equals(method)) {
				Element products = child(data, "products");
				answer = products == null ? null : toXml(products);
			} else if ("GET".equals(exchange.getRequestMethod())) {
				String shortCode = param(query, "q");
				if (shortCode == null && path.contains("/q/")) {
					shortCode = method;
				}
				answer = shortCode == null ? null : answerShortCode(shortCode);
			} else {
				Element request = parse(new InputSource(new StringReader(new String(readAll(exchange), StandardCharsets.UTF_8))))
						.getDocumentElement();
				answer = child(request, "api") != null ? answerEnvelope(method, request) : answerPlain(method, request);
			}
			if (answer == null) {
				status = 404;
				answer = "<error v=\"Unknown request " + method + "\"/>";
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

	private static void sendFile(HttpExchange exchange, String name) throws IOException {
		Element file = null;
		for (Element entry : children(data, "file")) {
			if (entry.getAttribute("name").equals(name)) {
				file = entry;
			}
		}
		byte[] out = (file == null ? "" : file.getTextContent()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain" : file.getAttribute("type"));
		exchange.sendResponseHeaders(file == null ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- encrypted envelope -----------------------------------------------------------------

	private static String answerEnvelope(String method, Element root) throws Exception {
		String plain = decrypt(child(root, "api").getTextContent().trim());
		Element content = parse(new InputSource(new StringReader("<xml>" + plain + "</xml>"))).getDocumentElement();
		Element usr = child(content, "usr");
		String login = usr == null ? "" : usr.getAttribute("n");
		StringBuilder body = new StringBuilder();
		boolean success;
		if ("Login".equals(method)) {
			Element account = findAccount(login);
			success = account != null && account.getAttribute("password").equals(usr.getAttribute("v"));
			if (success) {
				body.append(toXml(child(account, "usr"))).append(toXml(child(account, "cds")));
			} else {
				body.append("<msg hl=\"Login\" v=\"Wrong user name or password\" typ=\"1\"/>");
			}
		} else if ("AddAccount".equals(method) || "EditAccount".equals(method)) {
			success = usr != null && !login.isEmpty();
			if (success) {
				if (usr.getAttribute("id").isEmpty()) {
					usr.setAttribute("id", "R-" + (nextId++));
				}
				body.append(toXml(usr));
				for (String name : new String[] {"cno", "prs", "dcs"}) {
					Element part = child(content, name);
					if (part != null) {
						body.append(toXml(part));
					}
				}
			} else {
				body.append("<msg hl=\"Registration\" v=\"No user name given\" typ=\"1\"/>");
			}
		} else if ("qr".equals(root.getTagName())) {
			// QR pages: the codes sent come back, followed by the dealer's own list.
			Element account = findAccount(login);
			success = true;
			if (usr != null) {
				body.append(toXml(usr));
			}
			body.append("<cds>");
			Element sent = child(content, "cds");
			if (sent != null) {
				body.append(innerXml(sent));
			}
			if (account != null) {
				body.append(innerXml(child(account, "cds")));
			}
			body.append("</cds>");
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

	// ---- code lookups -----------------------------------------------------------------------

	private static String answerShortCode(String shortCode) throws Exception {
		for (Element entry : children(data, "code")) {
			if (entry.getAttribute("q").equals(shortCode)) {
				return "<qr><cds>" + innerXml(entry) + "</cds></qr>";
			}
		}
		return "<qr><msg v=\"Unknown code\"/></qr>";
	}

	private static String answerPlain(String method, Element request) throws Exception {
		if ("CodeInfo".equals(method)) {
			String code = child(request, "cn").getAttribute("v");
			for (Element entry : children(data, "code")) {
				if (entry.getAttribute("v").equals(code)) {
					return "<qr><cds>" + innerXml(entry) + "</cds></qr>";
				}
			}
			return "<qr><msg v=\"Unknown code\"/></qr>";
		}
		return null;
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	// ---- AES envelope with this service's key (stub.StandInXml holds the shared helpers) ----

	static String decrypt(String base64) throws Exception {
		return StandInXml.decrypt(data, base64);
	}

	static String encrypt(String text) throws Exception {
		return StandInXml.encrypt(data, text);
	}
}
