/*
 * Tests the online mode against a game server whose "host:port" comes from the online.server
 * property. The app is driven by captions through Launcher, while an Opponent on its own socket
 * reads and writes one JSON object per line, made by JsonBuilder. The lobby and account tests need
 * only the app. The game tests first call pair(), which puts the app and the Opponent into one
 * public game with the app to move, and then follow moves, results and chat on both sides.
 * Launcher.settle is called after the opponent sends something, so the app can take it in before
 * the checks.
 */
package talnelio.puski.eszkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	// a second player: a plain connection to the stand-in game server
	static class Opponent implements AutoCloseable {
		final Socket socket;
		final BufferedReader in;
		final PrintWriter out;

		Opponent() throws Exception {
			// The property must hold a host and a port separated by a colon.
			String[] server = System.getProperty("online.server").split(":");
			socket = new Socket(server[0], Integer.parseInt(server[1]));
			// A 15-second read timeout makes readLine fail with an exception instead of blocking
			// the test forever when an expected response never arrives.
			socket.setSoTimeout(15000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Auto-flush makes each println go to the server at once, so a request is never held
			// back in a buffer while the test waits for its answer.
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		/**
		 * Reads line by line and discards every message whose Response differs, so earlier
		 * unrelated traffic such as player-list updates cannot break the wait.
		 */
		JSONObject await(String response) throws Exception {
			for (;;) {
				JSONObject message = new JSONObject(in.readLine());
				if (message.getString("Response").equals(response))
					return message;
			}
		}

		// the next relayed game message of this kind
		JSONObject awaitMove(String kind) throws Exception {
			for (;;) {
				// Relayed moves arrive as "gamemessage" responses with the move under Param; moves
				// of other kinds are skipped.
				JSONObject move = await("gamemessage").getJSONObject("Param");
				if (move.getString("message").equals(kind))
					return move;
			}
		}

		// waits for a public game against the app; the app is to move first
		JSONObject pair(MainActivity activity) throws Exception {
			// The steps run in protocol order: the connect greeting, a public game request, its
			// "gamestart" acknowledgement, and only then the app's own request, so the server
			// pairs the two.
			await("connect");
			out.println(JsonBuilder.createGameStartRequest("1.0", false, "eng-US"));
			await("gamestart");
			activity.settings.setQuickSpin(true);
			Launcher.click(activity, "Public game");
			JSONObject start = await("gamestarted").getJSONObject("Param");
			// When the server gives the first turn to the opponent, the opponent passes at once,
			// so every caller starts with the app to move.
			if (start.getInt("Turn") == start.getInt("You"))
				out.println(JsonBuilder.createNextMessage());
			Launcher.settle(activity);
			// The start message is returned because callers need its player list and puzzle.
			return start;
		}

		public void close() throws Exception {
			socket.close();
		}
	}

	static MainActivity online() throws Exception {
		MainActivity activity = Launcher.start();
		Launcher.click(activity, "Online");
		return activity;
	}

	/**
	 * Steps through the register form; clicks of the form "Label=value" fill a field, and the
	 * second "Register" submits.
	 */
	static void register(MainActivity activity, String email, String password, String name) throws Exception {
		Launcher.click(activity, "Log in");
		Launcher.click(activity, "Register");
		Launcher.click(activity, "E-mail=" + email);
		Launcher.click(activity, "Password=" + password);
		Launcher.click(activity, "Name=" + name);
		Launcher.click(activity, "Register");
	}

	static void login(MainActivity activity, String email, String password) throws Exception {
		Launcher.click(activity, "Log in");
		Launcher.click(activity, "E-mail=" + email);
		Launcher.click(activity, "Password=" + password);
		Launcher.click(activity, "Log in");
	}

	@Test
	public void lobbyShowsTheMenuAndThePlayersOnline() throws Exception {
		MainActivity activity = online();
		assertEquals(GameMessage.ONLINEGAME_MAIN, activity.gameState);
		String screen = Launcher.screen(activity);
		assertTrue(screen, screen.contains("Public game") && screen.contains("Private game") && screen.contains("Log in"));
		try (Opponent bob = new Opponent()) {
			bob.await("connect");
			// Bob registers over the raw socket, so the app's list of players gains an entry
			// without any action in the app.
			bob.out.println(JsonBuilder.createRegisterRequest("bob@example.com", "x", "Bob", 3, "eng-US"));
			bob.await("register");
			Launcher.settle(activity);
			Launcher.click(activity, "Players");
			// The players list shows the app's own user as well as the others.
			assertTrue(Launcher.screen(activity).contains(activity.localUser.name));
			Launcher.click(activity, "Bob");
			assertTrue(Launcher.screen(activity), Launcher.screen(activity).contains("Games played"));
		}
	}

	@Test
	public void accountRegistersLogsOutLogsInUpdatesAndUnregisters() throws Exception {
		MainActivity activity = online();
		register(activity, "ann@example.com", "secret", "Ann");
		assertEquals(GameMessage.ONLINEGAME_MAIN_LOGGEDIN, activity.gameState);
		assertEquals("Ann", activity.localUser.name);
		Launcher.click(activity, "Profile");
		Launcher.click(activity, "Log out");
		assertEquals(GameMessage.ONLINEGAME_MAIN, activity.gameState);
		// Logging out falls back to a guest user in the logged-out lobby.
		assertTrue(activity.localUser.guest);
		login(activity, "ann@example.com", "secret");
		assertEquals("Ann", activity.localUser.name);
		Launcher.click(activity, "Profile");
		Launcher.click(activity, "Update profile");
		Launcher.click(activity, "Name=Anna");
		Launcher.click(activity, "Update profile");
		assertEquals("Anna", activity.localUser.name);
		Launcher.click(activity, "Profile");
		Launcher.click(activity, "Delete account");
		assertTrue(activity.localUser.guest);
		login(activity, "ann@example.com", "secret");
		// After the account is deleted, the same credentials are refused with a toast and the
		// lobby stays logged out.
		assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
		assertEquals(GameMessage.ONLINEGAME_MAIN, activity.gameState);
	}

	@Test
	public void registerDialogChecksEmailPasswordAndName() throws Exception {
		MainActivity activity = online();
		Launcher.click(activity, "Log in");
		Launcher.click(activity, "Register");
		// The checks run in a fixed order, e-mail first, then password, then name; each submit
		// fails on the first bad field, so one field is filled in per step.
		Launcher.click(activity, "E-mail=no-at-sign.com");
		Launcher.click(activity, "Register");
		assertEquals("Please give a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		Launcher.click(activity, "E-mail=cy@example.com");
		Launcher.click(activity, "Register");
		assertEquals("Please give a password.", ShadowToast.getTextOfLatestToast());
		Launcher.click(activity, "Password=pw");
		Launcher.click(activity, "Register");
		assertEquals("Please give a name.", ShadowToast.getTextOfLatestToast());
		assertEquals(GameMessage.ONLINEGAME_MAIN, activity.gameState);
	}

	@Test
	public void profilesAndOnlineHighScoresMarkTheOwnEntry() throws Exception {
		MainActivity activity = online();
		register(activity, "dora@example.com", "pw", "Dora");
		Launcher.click(activity, "High scores");
		OnlineHighScoreAdapter scores = (OnlineHighScoreAdapter) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		// selected is the index of the logged-in user's own row in the online high-score list.
		assertEquals("Dora", scores.getEntries().get(scores.selected).name);
		Launcher.click(activity, "Dora");
		assertTrue(Launcher.screen(activity), Launcher.screen(activity).contains("Best winning score"));
	}

	// a consonant of the puzzle still to choose
	static String consonantIn(String puzzle, String consonants) {
		// Goes through the consonants in their given order and returns the first that occurs in
		// the puzzle: for "RAIN" and "NRT" that is "N".
		for (char c : consonants.toCharArray())
			if (puzzle.indexOf(c) >= 0)
				return "" + c;
		return null;
	}

	@Test
	public void onlineGameIsPlayedToTheEndAndRematched() throws Exception {
		MainActivity activity = online();
		try (Opponent bob = new Opponent()) {
			JSONObject start = bob.pair(activity);
			assertEquals(GameMessage.ONLINEGAME_GAME_TURN_MENU, activity.gameState);
			Launcher.click(activity, "Consonant");
			bob.awaitMove("rotate");
			// The server announces the wheel result as a word for the special items or as a
			// number.
			String result = bob.await("rotateresult").getJSONObject("Param").getString("result");
			assertEquals(GameMessage.ONLINEGAME_GAME_TURN_CONSONANT, activity.gameState);
			// Maps the result to the item value, "zero" to 0, "half" to 0.5, "double" to 2 and any
			// other result parsed as a number, so the app's wheel must stop on the item the server
			// chose.
			assertEquals(result.equals("zero") ? 0 : result.equals("half") ? 0.5 : result.equals("double") ? 2 : Double.parseDouble(result), activity.wheel.getCurrentItem().value, 0);
			String letter = consonantIn(activity.solutionText(), activity.consonants);
			Launcher.click(activity, letter);
			assertEquals(letter, bob.awaitMove("consonant").getJSONObject("detail").getString("letter"));
			assertTrue(activity.board.getCurrentVisiblePuzzle().contains(letter));
			assertEquals(GameMessage.ONLINEGAME_GAME_TURN_MENU, activity.gameState);
			Launcher.solve(activity);
			// The solution reaches the opponent in a "gamedetail" move, and the game finishes with
			// the app's own player, at myIndex in the start list, as winner.
			assertEquals(activity.solutionText(), bob.awaitMove("gamedetail").getJSONObject("detail").getString("solution"));
			assertEquals(start.getJSONArray("Players").getJSONObject(activity.myIndex).getString("Name"), bob.await("gamefinished").getJSONObject("Param").getString("Winner"));
			assertEquals(GameMessage.ONLINEGAME_GAME_FINISHED_RETURN_MAINSCREEN, activity.gameState);
			// Answering yes waits for a rematch; once the opponent asks too, a new game starts,
			// and the opponent's abort ends it with a message and returns to the lobby.
			Launcher.click(activity, "Yes");
			assertEquals(GameMessage.ONLINEGAME_GAME_REMATCH_WAITING, activity.gameState);
			bob.out.println(JsonBuilder.createRematchRequest());
			bob.await("gamestarted");
			Launcher.settle(activity);
			assertTrue(activity.gameState.isOnlineGameGameState());
			bob.out.println(JsonBuilder.createGameAbortRequest());
			bob.await("gameabort");
			Launcher.settle(activity);
			assertEquals("Your opponent gave up.", Launcher.message(activity));
			assertEquals(GameMessage.ONLINEGAME_MAIN, activity.gameState);
		}
	}

	@Test
	public void theOpponentsTurnIsReplayedAndHandedBack() throws Exception {
		MainActivity activity = online();
		try (Opponent bob = new Opponent()) {
			JSONObject start = bob.pair(activity);
			Launcher.click(activity, "Pass");
			bob.awaitMove("next");
			assertEquals(GameMessage.ONLINEGAME_GAME_WATCH, activity.gameState);
			Launcher.click(activity, "Consonant");
			// While it watches the opponent's turn, the app refuses its own moves with a message.
			assertTrue(StringResources.opponentTurnDontTouch.contains(Launcher.message(activity)));
			bob.out.println(JsonBuilder.createRotateMessage());
			bob.await("rotateresult");
			// The opponent takes its letter from the puzzle text in the start message, which is
			// the same puzzle the app shows.
			String letter = consonantIn(start.getJSONObject("Puzzle").getString("Text"), activity.consonants);
			bob.out.println(JsonBuilder.createConsonantMessage(letter));
			// Rotate, consonant and next are replayed by the app in the order sent; "next" hands
			// the turn back.
			bob.out.println(JsonBuilder.createNextMessage());
			Launcher.settle(activity);
			assertTrue(activity.board.getCurrentVisiblePuzzle().contains(letter));
			// With two players the opponent is at 1 - myIndex, and its good consonant is counted
			// in its statistics.
			assertEquals(1, activity.players.get(1 - activity.myIndex).stats.consonantGood);
			assertEquals(GameMessage.ONLINEGAME_GAME_TURN_MENU, activity.gameState);
		}
	}

	@Test
	public void aTurnTimesOutAndPassesOn() throws Exception {
		MainActivity activity = online();
		try (Opponent bob = new Opponent()) {
			bob.pair(activity);
			// Idling the looper past TURN_SECONDS makes the app give up its turn by itself,
			// sending "next" and switching to watching.
			ShadowLooper.idleMainLooper(MainActivity.TURN_SECONDS + 1, TimeUnit.SECONDS);
			bob.awaitMove("next");
			assertTrue(StringResources.timeOut.contains(Launcher.message(activity)));
			assertEquals(GameMessage.ONLINEGAME_GAME_WATCH, activity.gameState);
		}
	}

	@Test
	public void chatGoesBothWaysAndIntoTheHistory() throws Exception {
		MainActivity activity = online();
		try (Opponent bob = new Opponent()) {
			bob.pair(activity);
			Launcher.click(activity, "Chat");
			Launcher.click(activity, "Chat=hello");
			Launcher.click(activity, "Send");
			assertEquals("hello", bob.awaitMove("chat").getJSONObject("detail").getString("text"));
			bob.out.println(JsonBuilder.createChatMessage("hi"));
			Launcher.settle(activity);
			// An incoming chat line is shown prefixed with the sender's name.
			assertTrue(Launcher.message(activity).endsWith(": hi"));
			Launcher.click(activity, "History");
			String screen = Launcher.screen(activity);
			// The history holds both lines, each prefixed with the name of its sender.
			assertTrue(screen, screen.contains(activity.localUser.name + ": hello") && screen.contains(activity.remoteUser.name + ": hi"));
		}
	}
}
