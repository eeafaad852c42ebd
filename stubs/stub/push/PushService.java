/*
 * Stand-in for the push registration service the app registers its FCM token with.
 * A plain HTTP server on 127.0.0.1 (port 8084; the URLs of app/push/PushRequests, FcmManager and
 * the thirdPartyUrl of res/xml/push_auth.xml point at it):
 *  - POST /Webservice/V1/GenerateToken (form: subject "<app key>#<type>", audience = the
 *    RegisterPushToken URL, optional ttl in seconds) answers a new server token as plain text;
 *  - POST /Webservice/V1/RegisterPushToken (JSON body with ver 1 and the changed registration
 *    fields, header "Authorization: Bearer <JWT>") accepts the registration when the JWT is an
 *    RS256 token whose claims are ver 1, cat CLIENT, stk = a token it issued (unused, not expired,
 *    subject type = prm), app, id, cmp Android, typ FCM, rnd (64 bytes), prm and tkn, and whose
 *    signature verifies with the public key set by setPublicKey; without a key set the signature
 *    is not checked (the app's signing key comes from the push config, which stays encoded);
 *  - POST /push/register (third-party user update: the JWT as text/plain body, Authorization
 *    "Bearer <user id>") checks the JWT the same way with prm 3RD_PARTY_UPDATE_USER.
 * Accepted requests are kept for tests (registrations()). It uses no class of the app.
 */
package stub.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.StandInXml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PushService {
	public static final int DEFAULT_PORT = 8084;
	private static final String GENERATE = "/Webservice/V1/GenerateToken";
	private static final String REGISTER = "/Webservice/V1/RegisterPushToken";
	private static final String THIRD_PARTY = "/push/register";

	/** One accepted request: its path, the JWT claims, the JSON body (null for the third party). */
	public static final class Registration {
		public final String path;
		public final Map<String, Object> claims;
		public final Map<String, Object> body;

		Registration(String path, Map<String, Object> claims, Map<String, Object> body) {
			this.path = path;
			this.claims = claims;
			this.body = body;
		}
	}

	private static final class Issued {
		final String type;
		final long expiry;
		boolean used;

		Issued(String type, long expiry) {
			this.type = type;
			this.expiry = expiry;
		}
	}

	private static HttpServer server;
	private static int port;
	private static PublicKey publicKey;
	private static final Map<String, Issued> issued = new HashMap<>();
	private static final List<Registration> registrations = new ArrayList<>();

	private PushService() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/** Starts the server on 127.0.0.1:port; a running one is kept. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		PushService.port = port;
		server = StandInXml.serve(port, PushService::handle);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		issued.clear();
		registrations.clear();
		publicKey = null;
	}

	/** The key JWT signatures are verified with; null checks no signature. */
	public static synchronized void setPublicKey(PublicKey key) {
		publicKey = key;
	}

	public static synchronized List<Registration> registrations() {
		return Collections.unmodifiableList(new ArrayList<>(registrations));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				answer = "POST only";
			} else if (GENERATE.equals(path)) {
				answer = generate(form(new String(body, StandardCharsets.UTF_8)));
				status = 200;
			} else if (REGISTER.equals(path)) {
				Map<String, Object> claims = checkJwt(bearer(exchange), null);
				Map<String, Object> json = object(new Json(new String(body, StandardCharsets.UTF_8)).value());
				checkBody(json, (String) claims.get("prm"));
				record(new Registration(path, claims, json));
				answer = "";
				status = 200;
			} else if (THIRD_PARTY.equals(path)) {
				if (bearer(exchange).isEmpty()) {
					throw new Refused(401, "user id missing");
				}
				Map<String, Object> claims = checkJwt(new String(body, StandardCharsets.UTF_8).trim(), "3RD_PARTY_UPDATE_USER");
				record(new Registration(path, claims, null));
				answer = "";
				status = 200;
			} else {
				status = 404;
				answer = "unknown path " + path;
			}
		} catch (Refused e) {
			status = e.status;
			answer = e.getMessage();
		} catch (RuntimeException e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static synchronized void record(Registration registration) {
		registrations.add(registration);
	}

	/** Issues a token for the subject's type, valid for ttl seconds (default one hour). */
	private static synchronized String generate(Map<String, String> form) {
		String subject = form.get("subject");
		int hash = subject == null ? -1 : subject.lastIndexOf('#');
		if (hash <= 0 || hash == subject.length() - 1) {
			throw new Refused(400, "subject must be <app key>#<type>");
		}
		String audience = form.get("audience");
		if (!("http://127.0.0.1:" + port + REGISTER).equals(audience)) {
			throw new Refused(400, "audience must be the RegisterPushToken URL");
		}
		String ttl = form.get("ttl");
		long seconds = ttl == null ? 3600 : Long.parseLong(ttl);
		String token = UUID.randomUUID().toString();
		issued.put(token, new Issued(subject.substring(hash + 1), System.currentTimeMillis() + seconds * 1000));
		return token;
	}

	private static String bearer(HttpExchange exchange) {
		String value = exchange.getRequestHeaders().getFirst("Authorization");
		if (value == null || !value.startsWith("Bearer ")) {
			throw new Refused(401, "Authorization: Bearer missing");
		}
		return value.substring(7).trim();
	}

	/** Checks header, claims and (with a key set) the signature; the server token is used up. */
	private static synchronized Map<String, Object> checkJwt(String jwt, String type) {
		String[] parts = jwt.split("\\.", -1);
		if (parts.length != 3) {
			throw new Refused(401, "JWT must have three parts");
		}
		Base64.Decoder url = Base64.getUrlDecoder();
		Map<String, Object> header = object(new Json(new String(url.decode(parts[0]), StandardCharsets.UTF_8)).value());
		if (!"RS256".equals(header.get("alg")) || !"JWT".equals(header.get("typ"))) {
			throw new Refused(401, "JWT header must be RS256/JWT: " + header);
		}
		Map<String, Object> claims = object(new Json(new String(url.decode(parts[1]), StandardCharsets.UTF_8)).value());
		if (publicKey != null) {
			try {
				Signature signature = Signature.getInstance("SHA256withRSA");
				signature.initVerify(publicKey);
				signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
				if (!signature.verify(url.decode(parts[2]))) {
					throw new Refused(401, "JWT signature does not verify");
				}
			} catch (java.security.GeneralSecurityException e) {
				throw new Refused(401, "JWT signature not readable: " + e);
			}
		}
		expect(claims, "ver", 1L);
		expect(claims, "cat", "CLIENT");
		expect(claims, "cmp", "Android");
		expect(claims, "typ", "FCM");
		for (String name : new String[] { "app", "id", "prm", "tkn", "stk", "rnd" }) {
			if (!(claims.get(name) instanceof String) || ((String) claims.get(name)).isEmpty()) {
				throw new Refused(401, "claim " + name + " missing");
			}
		}
		if (url.decode((String) claims.get("rnd")).length != 64) {
			throw new Refused(401, "claim rnd must hold 64 bytes");
		}
		String prm = (String) claims.get("prm");
		if (type != null ? !type.equals(prm) : !("CLIENT_CREATE".equals(prm) || "CLIENT_UPDATE".equals(prm))) {
			throw new Refused(401, "claim prm not allowed here: " + prm);
		}
		Issued token = issued.get(claims.get("stk"));
		if (token == null || token.used || token.expiry < System.currentTimeMillis()) {
			throw new Refused(401, "server token unknown, used or expired");
		}
		if (!token.type.equals(prm)) {
			throw new Refused(401, "server token was issued for " + token.type + ", not " + prm);
		}
		token.used = true;
		return claims;
	}

	/**
	 * A new registration must carry receiver, platform, OS and channels; the app leaves out empty
	 * or default values (lng, reg, avs, dvc, dbg and sbx false, usr). An update carries what changed.
	 */
	private static void checkBody(Map<String, Object> json, String type) {
		expect(json, "ver", 1L);
		if ("CLIENT_CREATE".equals(type)) {
			for (String name : new String[] { "rcv", "pf", "os", "chn" }) {
				if (!json.containsKey(name)) {
					throw new Refused(400, "field " + name + " missing");
				}
			}
		}
		if (json.containsKey("chn") && !(json.get("chn") instanceof List)) {
			throw new Refused(400, "chn must be a list");
		}
	}

	private static void expect(Map<String, Object> map, String name, Object value) {
		if (!value.equals(map.get(name))) {
			throw new Refused(401, name + " must be " + value + ", is " + map.get(name));
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(Object value) {
		if (!(value instanceof Map)) {
			throw new Refused(400, "JSON object expected");
		}
		return (Map<String, Object>) value;
	}

	private static Map<String, String> form(String body) {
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A small JSON reader: objects (as maps), arrays (lists), strings, whole numbers (Long), other numbers (Double), booleans, null. */
	private static final class Json {
		private final String text;
		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				pos++;
				skip();
				if (text.charAt(pos) == '}') {
					pos++;
					return map;
				}
				while (true) {
					skip();
					String key = string();
					skip();
					next(':');
					map.put(key, value());
					skip();
					if (text.charAt(pos++) == '}') {
						return map;
					}
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				pos++;
				skip();
				if (text.charAt(pos) == ']') {
					pos++;
					return list;
				}
				while (true) {
					list.add(value());
					skip();
					if (text.charAt(pos++) == ']') {
						return list;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String word = text.substring(start, pos);
			switch (word) {
				case "true":
					return Boolean.TRUE;
				case "false":
					return Boolean.FALSE;
				case "null":
					return null;
				default:
					return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
			}
		}

		private String string() {
			next('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = text.charAt(pos++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 't': sb.append('\t'); break;
						case 'r': sb.append('\r'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private void next(char c) {
			if (text.charAt(pos++) != c) {
				throw new Refused(400, "JSON: '" + c + "' expected at " + (pos - 1));
			}
		}

		private void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}
}
