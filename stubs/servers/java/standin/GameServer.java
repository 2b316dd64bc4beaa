// Stand-in for the game's online server (not a rebuild of it), used by the tests and by the app's start.
// One JSON object per line over TCP; users and games live in memory only.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private static final String[] WHEEL = {"zero", "5000", "1000", "500", "300", "250", "200", "150", "100", "50", "10", "half", "double"};

	private final File puzzles;
	private final Object lock = new Object();
	private final List<User> users = new ArrayList<>();
	private final List<Session> sessions = new ArrayList<>();
	private final Random random = new Random();
	private int nextGuest = 1000;
	private ServerSocket server;

	private static class User {
		String email, pwd, name, region;
		int icon, score, playCount, winCount, maxWinScore;
		Date lastPlayed, lastWin;
	}

	private static class Game {
		Session[] players;
		String region;
		boolean finished;
		boolean[] rematch = new boolean[2];
	}

	private class Session {
		final Socket socket;
		Writer out;
		String guestName;
		User user;
		boolean waiting, waitOnlyRegistered;
		String waitRegion;
		Game game;

		Session(Socket socket) {
			this.socket = socket;
		}

		String name() {
			return user != null ? user.name : guestName;
		}

		Session opponent() {
			if (game == null)
				return null;
			return game.players[0] == this ? game.players[1] : game.players[0];
		}

		void send(String response, int result, JSONObject param) {
			try {
				JSONObject msg = new JSONObject();
				msg.put("Response", response);
				msg.put("Result", result);
				if (param != null)
					msg.put("Param", param);
				out.write(msg.toString() + "\n");
				out.flush();
			} catch (IOException | JSONException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public GameServer(File puzzles) {
		this.puzzles = puzzles;
	}

	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public void stop() {
		synchronized (lock) {
			try {
				if (server != null)
					server.close();
			} catch (IOException e) {
				// ignore
			}
			for (Session s : new ArrayList<>(sessions))
				s.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File file = new File(args.length > 1 ? args[1] : "puzzles.txt");
		GameServer gs = new GameServer(file);
		System.out.println("listening on 127.0.0.1:" + gs.start(port));
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return;
			}
			Thread t = new Thread(() -> serve(socket), "standin-session");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket socket) {
		Session s = new Session(socket);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			s.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			synchronized (lock) {
				if (server.isClosed()) {
					s.close();
					return;
				}
				sessions.add(s);
				s.guestName = newGuestName();
				s.send("connect", 0, obj("Name", s.guestName));
				pushPlayers();
			}
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank())
					continue;
				synchronized (lock) {
					handle(s, line);
				}
			}
		} catch (IOException | JSONException e) {
			// connection lost
		} finally {
			synchronized (lock) {
				if (sessions.remove(s)) {
					s.waiting = false;
					leaveGame(s, "gamekilled");
					pushPlayers();
				}
			}
			s.close();
		}
	}

	private void handle(Session s, String line) {
		String name = "error";
		try {
			JSONObject req = new JSONObject(line);
			name = req.optString("Request", "error");
			JSONObject p = req.optJSONObject("Param");
			if (p == null)
				p = new JSONObject();
			switch (name) {
				case "register": register(s, p); break;
				case "login": login(s, p); break;
				case "logout": becomeGuest(s, "logout"); break;
				case "updateprofile": updateProfile(s, p); break;
				case "forgotpassword": s.send(name, findByEmail(p.optString("email")) == null ? 1 : 0, null); break;
				case "unregister": unregister(s); break;
				case "gethighscore": highScore(s, p); break;
				case "getuserstat": userStat(s, p); break;
				case "gamestart": gameStart(s, p); break;
				case "gamemessage": gameMessage(s, p); break;
				case "gamefinished": gameFinished(s, p); break;
				case "gamerestart": gameRestart(s); break;
				case "gameterminate": s.send(name, 0, null); leaveGame(s, "gameterminated"); break;
				case "gameabort": s.send(name, 0, null); leaveGame(s, "gameaborted"); break;
				case "gamekill": s.send(name, 0, null); s.waiting = false; leaveGame(s, "gamekilled"); break;
				default: s.send(name, 9, null);
			}
		} catch (JSONException e) {
			s.send(name, 9, null);
		}
	}

	// ---- accounts ----

	private void register(Session s, JSONObject p) throws JSONException {
		if (findByEmail(p.optString("email")) != null) {
			s.send("register", 1, null);
			return;
		}
		if (findByName(p.optString("name")) != null) {
			s.send("register", 2, null);
			return;
		}
		User u = new User();
		u.email = p.optString("email");
		u.pwd = p.optString("pwd");
		u.name = p.optString("name");
		u.icon = p.optInt("icon", 0);
		u.region = p.optString("region");
		users.add(u);
		s.user = u;
		s.send("register", 0, userObject(u));
		pushPlayers();
	}

	private void login(Session s, JSONObject p) throws JSONException {
		User u = findByEmail(p.optString("email"));
		if (u == null || !u.pwd.equals(p.optString("pwd"))) {
			s.send("login", 1, null);
			return;
		}
		s.user = u;
		s.send("login", 0, userObject(u));
		pushPlayers();
	}

	private void becomeGuest(Session s, String response) throws JSONException {
		s.user = null;
		s.guestName = newGuestName();
		s.send(response, 0, obj("Name", s.guestName));
		pushPlayers();
	}

	private void updateProfile(Session s, JSONObject p) throws JSONException {
		User u = s.user;
		if (u == null) {
			s.send("updateprofile", 1, null);
			return;
		}
		User byEmail = p.has("email") ? findByEmail(p.getString("email")) : null;
		User byName = p.has("name") ? findByName(p.getString("name")) : null;
		if ((byEmail != null && byEmail != u) || (byName != null && byName != u)) {
			s.send("updateprofile", 2, null);
			return;
		}
		if (p.has("email"))
			u.email = p.getString("email");
		if (p.has("pwd"))
			u.pwd = p.getString("pwd");
		if (p.has("name"))
			u.name = p.getString("name");
		if (p.has("icon"))
			u.icon = p.getInt("icon");
		s.send("updateprofile", 0, userObject(u));
		if (p.has("name") || p.has("icon"))
			pushPlayers();
	}

	private void unregister(Session s) throws JSONException {
		if (s.user == null) {
			s.send("unregister", 1, null);
			return;
		}
		users.remove(s.user);
		becomeGuest(s, "unregister");
	}

	private void highScore(Session s, JSONObject p) throws JSONException {
		String region = p.optString("region", "");
		List<User> ranked = new ArrayList<>();
		for (User u : ranking())
			if (region.isEmpty() || region.equals(u.region))
				ranked.add(u);
		int from = Math.max(0, p.optInt("from", 0));
		int count = p.optInt("count", ranked.size());
		JSONArray list = new JSONArray();
		for (int i = from; i < ranked.size() && i < from + count; i++) {
			User u = ranked.get(i);
			list.put(obj("Name", u.name).put("Score", u.score).put("Played", u.playCount).put("Position", i + 1));
		}
		s.send("gethighscore", 0, obj("List", list));
	}

	private void userStat(Session s, JSONObject p) throws JSONException {
		String name = p.optString("name");
		User u = findByName(name);
		if (u != null) {
			s.send("getuserstat", 0, fullUser(u, null));
			return;
		}
		for (Session other : sessions) {
			if (other.user == null && other.guestName.equals(name)) {
				s.send("getuserstat", 0, fullUser(null, name));
				return;
			}
		}
		s.send("getuserstat", 1, null);
	}

	// ---- games ----

	private void gameStart(Session s, JSONObject p) throws JSONException {
		boolean onlyRegistered = p.optBoolean("onlyregistered", false);
		String region = p.optString("region", "");
		if ((onlyRegistered && s.user == null) || s.game != null) {
			s.send("gamestart", s.game != null ? 2 : 1, null);
			return;
		}
		Session partner = null;
		for (Session other : sessions) {
			if (other != s && other.waiting && other.waitOnlyRegistered == onlyRegistered && other.waitRegion.equals(region)) {
				partner = other;
				break;
			}
		}
		String[] puzzle = partner != null ? pickPuzzle(region) : null;
		if (partner != null && puzzle == null) {
			s.send("gamestart", 3, null);
			return;
		}
		s.send("gamestart", 0, null);
		if (partner == null) {
			s.waiting = true;
			s.waitOnlyRegistered = onlyRegistered;
			s.waitRegion = region;
			pushPlayers();
			return;
		}
		partner.waiting = false;
		s.waiting = false;
		Game g = new Game();
		g.players = new Session[] {partner, s};
		g.region = region;
		partner.game = g;
		s.game = g;
		startGame(g, puzzle);
	}

	private void startGame(Game g, String[] puzzle) throws JSONException {
		g.finished = false;
		g.rematch = new boolean[2];
		int turn = random.nextInt(2);
		JSONArray players = new JSONArray();
		for (Session p : g.players)
			players.put(fullUser(p.user, p.guestName));
		for (int i = 0; i < 2; i++) {
			JSONObject param = new JSONObject();
			param.put("Puzzle", obj("Category", puzzle[0]).put("Text", puzzle[1]));
			param.put("Players", players);
			param.put("You", i);
			param.put("Turn", turn);
			g.players[i].send("gamestarted", 0, param);
		}
		pushPlayers();
	}

	private void gameMessage(Session s, JSONObject p) throws JSONException {
		Session opp = s.opponent();
		if (opp == null) {
			s.send("gamemessage", 1, null);
			return;
		}
		opp.send("gamemessage", 0, p);
		if ("rotate".equals(p.optString("message"))) {
			JSONObject result = obj("result", WHEEL[random.nextInt(WHEEL.length)]);
			s.send("rotateresult", 0, result);
			opp.send("rotateresult", 0, result);
		}
	}

	private void gameFinished(Session s, JSONObject p) throws JSONException {
		Game g = s.game;
		if (g == null || g.finished) {
			s.send("gamefinished", 1, null);
			return;
		}
		g.finished = true;
		int score = p.optInt("score", 0);
		Date now = new Date();
		for (Session player : g.players) {
			User u = player.user;
			if (u == null)
				continue;
			u.playCount++;
			u.lastPlayed = now;
			if (player == s) {
				u.winCount++;
				u.lastWin = now;
				u.score += score;
				u.maxWinScore = Math.max(u.maxWinScore, score);
			}
		}
		JSONObject param = obj("Winner", s.name()).put("score", score).put("solution", p.optString("solution"));
		for (Session player : g.players)
			player.send("gamefinished", 0, param);
	}

	private void gameRestart(Session s) throws JSONException {
		Game g = s.game;
		if (g == null || !g.finished) {
			s.send("gamerestart", 1, null);
			return;
		}
		String[] puzzle = pickPuzzle(g.region);
		if (puzzle == null) {
			s.send("gamerestart", 3, null);
			return;
		}
		g.rematch[g.players[0] == s ? 0 : 1] = true;
		s.send("gamerestart", 0, null);
		if (g.rematch[0] && g.rematch[1])
			startGame(g, puzzle);
	}

	/** Dissolves the session's pair, if any, telling the opponent with the given response. */
	private void leaveGame(Session s, String tellOpponent) {
		Session opp = s.opponent();
		if (opp != null) {
			opp.game = null;
			opp.send(tellOpponent, 0, null);
		}
		s.game = null;
	}

	/** Returns {category, text}: a random puzzle of the region's language, else of any language, else null. */
	private String[] pickPuzzle(String region) {
		List<String[]> all = new ArrayList<>();
		List<String[]> own = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(puzzles.toPath(), StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", 3);
				if (f.length < 3)
					continue;
				all.add(new String[] {f[1], f[2]});
				if (f[0].equals(region))
					own.add(new String[] {f[1], f[2]});
			}
		} catch (IOException e) {
			// no puzzle file
		}
		List<String[]> from = own.isEmpty() ? all : own;
		return from.isEmpty() ? null : from.get(random.nextInt(from.size()));
	}

	// ---- helpers ----

	private String newGuestName() {
		return Integer.toString(nextGuest++);
	}

	private User findByEmail(String email) {
		for (User u : users)
			if (u.email.equals(email))
				return u;
		return null;
	}

	private User findByName(String name) {
		for (User u : users)
			if (u.name.equals(name))
				return u;
		return null;
	}

	private List<User> ranking() {
		List<User> ranked = new ArrayList<>(users);
		ranked.sort((a, b) -> Integer.compare(b.score, a.score));
		return ranked;
	}

	private void pushPlayers() {
		try {
			JSONArray list = new JSONArray();
			for (Session s : sessions) {
				String status = s.game != null ? "playing" : s.waiting ? "waiting" : "idle";
				list.put(obj("Name", s.name()).put("Icon", s.user != null ? s.user.icon : -1).put("Status", status));
			}
			JSONObject param = obj("Players", list);
			for (Session s : new ArrayList<>(sessions))
				s.send("players", 0, param);
		} catch (JSONException e) {
			// cannot happen with these values
		}
	}

	private static JSONObject obj(String key, Object value) throws JSONException {
		return new JSONObject().put(key, value);
	}

	private JSONObject userObject(User u) throws JSONException {
		return obj("Name", u.name).put("Email", u.email).put("Icon", u.icon).put("Stat", stat(u));
	}

	/** A registered user when u is given, else the guest with that name. */
	private JSONObject fullUser(User u, String guestName) throws JSONException {
		if (u == null)
			return obj("Name", guestName).put("Guest", true).put("Icon", -1).put("Stat", stat(null));
		return obj("Name", u.name).put("Guest", false).put("Icon", u.icon).put("Stat", stat(u));
	}

	private JSONObject stat(User u) throws JSONException {
		if (u == null)
			return obj("Score", 0).put("PlayCount", 0).put("WinCount", 0).put("MaxWinScore", 0)
					.put("PlayerPosition", 0).put("LastPlayedDate", "").put("LastWinDate", "");
		return obj("Score", u.score).put("PlayCount", u.playCount).put("WinCount", u.winCount)
				.put("MaxWinScore", u.maxWinScore).put("PlayerPosition", ranking().indexOf(u) + 1)
				.put("LastPlayedDate", date(u.lastPlayed)).put("LastWinDate", date(u.lastWin));
	}

	private static String date(Date d) {
		if (d == null)
			return "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}
}
