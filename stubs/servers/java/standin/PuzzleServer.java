// Stand-in for the game's puzzle and score server (not a rebuild of it).
// Used by the tests and by the app's start under Robolectric.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import talnelio.puski.eszkerek.AesHelper;

public class PuzzleServer {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final File data;
	private final Map<String, List<String[]>> puzzles = new HashMap<>();	// language -> {category, text}
	private final List<Score> scores = new ArrayList<>();
	private HttpServer server;

	private static class Score {
		String name, language;
		int score;
		long time;
	}

	public PuzzleServer(File data) {
		this.data = data;
	}

	public String start(int port) throws IOException {
		loadPuzzles();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/XmlRequest.ashx", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/XmlRequest.ashx";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// One line per puzzle: language|CATEGORY|TEXT; '#' starts a comment line.
	private void loadPuzzles() throws IOException {
		puzzles.clear();
		int n = 0;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			n++;
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (f.length != 3) throw new IOException(data + ":" + n + ": expected language|CATEGORY|TEXT");
			puzzles.computeIfAbsent(f[0].trim(), k -> new ArrayList<>()).add(new String[] { f[1].trim(), f[2].trim() });
		}
	}

	// The key as XmlPostTask derives it (its pass with j == rkey).
	private static String key() {
		final int rkey = 4;
		String key = ("HAU".toLowerCase().replace("u", "zu") + Integer.valueOf(rkey).toString() + "V" + Integer.valueOf(9).toString());
		key = "AsR" + key;
		return key.replace("" + rkey, Integer.toString(rkey)) + ("CmB" + Integer.valueOf(5).toString() + "Xr");
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST expected");
			Map<String, String> form = parseForm(ex.getRequestBody());
			boolean encrypted = form.containsKey("encryptedXml");
			String xml = encrypted ? AesHelper.decrypt(form.get("encryptedXml"), key()) : form.get("xml");
			if (xml == null) throw new IllegalArgumentException("no xml or encryptedXml field, or it does not decrypt");
			body = answer(xml);
			if (encrypted) body = AesHelper.encrypt(body, key());
		} catch (Exception e) {
			status = 400;
			body = "bad request: " + e.getMessage();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private synchronized String answer(String xml) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler());	// broken XML throws, without printing to stderr
		Element root = db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		if (!"request".equals(root.getTagName())) throw new IllegalArgumentException("<request> expected");
		List<Element> params = new ArrayList<>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "param".equals(((Element) n).getTagName())) params.add((Element) n);
		}
		String action = root.getAttribute("action");
		switch (action) {
			case "getpuzzle": return getPuzzle(params);
			case "setplayerscore": return setPlayerScore(params);
			case "gethighscore": return getHighScore(params);
			default: throw new IllegalArgumentException("unknown action '" + action + "'");
		}
	}

	private String getPuzzle(List<Element> params) throws Exception {
		int count = Integer.parseInt(param(params, "count"));
		List<String[]> pool = new ArrayList<>(puzzles.getOrDefault(param(params, "language"), List.of()));
		Collections.shuffle(pool);
		JSONArray out = new JSONArray();
		for (String[] p : pool.subList(0, Math.max(0, Math.min(count, pool.size())))) {
			out.put(new JSONObject().put("Category", p[0]).put("Text", p[1]));
		}
		return out.toString();
	}

	private String setPlayerScore(List<Element> params) throws Exception {
		String language = param(params, "language");
		int accepted = 0;
		for (Element p : params) {
			if (!"playerscore".equals(p.getAttribute("name"))) continue;
			try {
				if (Base64.getMimeDecoder().decode(child(p, "crc")).length == 0) continue;
				Score s = new Score();
				s.name = child(p, "player");
				s.score = Integer.parseInt(child(p, "score"));
				s.language = language;
				s.time = System.currentTimeMillis();
				scores.add(s);
				accepted++;
			} catch (IllegalArgumentException e) {
				// bad crc or score: the entry is not kept
			}
		}
		return new JSONObject().put("Result", "OK").put("Accepted", accepted).toString();
	}

	private String getHighScore(List<Element> params) throws Exception {
		String language = param(params, "language");
		int count = Integer.parseInt(param(params, "count"));
		long now = System.currentTimeMillis();
		JSONObject out = new JSONObject();
		for (Element p : params) {
			if (!"type".equals(p.getAttribute("name"))) continue;
			String type = p.getTextContent().trim();
			long since;
			switch (type) {
				case "daily": since = now - DAY; break;
				case "weekly": since = now - 7 * DAY; break;
				case "monthly": since = now - 30 * DAY; break;
				case "total": since = Long.MIN_VALUE; break;
				default: throw new IllegalArgumentException("unknown type '" + type + "'");
			}
			List<Score> list = new ArrayList<>();
			for (Score s : scores) {
				if (s.language.equals(language) && s.time >= since) list.add(s);
			}
			list.sort((a, b) -> Integer.compare(b.score, a.score));
			JSONArray arr = new JSONArray();
			for (Score s : list.subList(0, Math.max(0, Math.min(count, list.size())))) {
				arr.put(new JSONObject().put("Name", s.name).put("Score", s.score).put("Date", s.time));
			}
			out.put(type, arr);
		}
		return out.toString();
	}

	private static String param(List<Element> params, String name) {
		for (Element p : params) {
			if (name.equals(p.getAttribute("name"))) return p.getTextContent().trim();
		}
		throw new IllegalArgumentException("missing param '" + name + "'");
	}

	private static String child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) return n.getTextContent().trim();
		}
		throw new IllegalArgumentException("missing <" + tag + ">");
	}
}
