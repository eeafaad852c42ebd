/*
 * Stand-in helper: the server start, the AES envelope and the XML and stream handling that the
 * stand-in services (stubs/stub/service, stubs/stub/dealer, stubs/stub/device, stubs/stub/push) share. Each service passes the element of its data file
 * that holds its cryptKey and cryptVector.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class StandInXml {

	private StandInXml() {
	}

	/** An HTTP server on 127.0.0.1:port, started, that hands every request to handler. */
	public static HttpServer serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** The root element of a stand-in's data file, a class path resource. */
	public static Element loadData(String path) throws IOException {
		try (InputStream in = StandInXml.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IOException("Data file not found: " + path);
			}
			return parse(new InputSource(in)).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Data file not readable: " + path, e);
		}
	}

	// ---- AES-256-CBC, zero padding, Base64 ----------------------------------------------------

	private static Cipher cipher(Element keys, int mode) throws Exception {
		byte[] key = Base64.getDecoder().decode(keys.getAttribute("cryptKey"));
		byte[] iv = Base64.getDecoder().decode(keys.getAttribute("cryptVector"));
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public static String decrypt(Element keys, String base64) throws Exception {
		byte[] plain = cipher(keys, Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64));
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) {
			len--;
		}
		return new String(plain, 0, len, StandardCharsets.UTF_8);
	}

	public static String encrypt(Element keys, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		bytes = Arrays.copyOf(bytes, Math.max(16, (bytes.length + 15) / 16 * 16));
		return Base64.getEncoder().encodeToString(cipher(keys, Cipher.ENCRYPT_MODE).doFinal(bytes));
	}

	// ---- XML and streams --------------------------------------------------------------------

	public static byte[] readAll(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static Document parse(InputSource source) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	public static Element child(Node parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Iterable<Element> children(Node parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static String toXml(Node node) throws Exception {
		StringWriter writer = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	public static String innerXml(Element element) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				sb.append(toXml(n));
			}
		}
		return sb.toString();
	}
}
