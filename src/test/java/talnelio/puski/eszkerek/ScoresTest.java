/*
 * Tests the local and global high-score lists and the saving of a game in progress. finishedGame()
 * points the xml.service.url property at a PuzzleServer that serves a one-puzzle file, then plays
 * one player to game over; stopServer() stops that server and puts the previous URL back after
 * each test. The other tests build HighScoreLocal and GameSaverLoader objects directly and check
 * that what save() writes comes back the same through a fresh object.
 */
package talnelio.puski.eszkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PuzzleServer;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only by finishedGame(), so stopServer() has nothing to undo for tests that never call
	 * it.
	 */
	private PuzzleServer server;
	/**
	 * The property's previous value, put back after the test.
	 */
	private String url;

	// a one-player game of one level, from a puzzle server of its own, solved to its end
	MainActivity finishedGame() throws Exception {
		MainActivity activity = Launcher.start();
		File data = folder.newFile();
		Files.write(data.toPath(), "eng-US|TEST|SHORT WORDS\n".getBytes("UTF-8"));
		server = new PuzzleServer(data);
		url = System.getProperty("xml.service.url");
		// The property must be set before "1 player" is clicked, so that the game loads its
		// puzzles from this server.
		System.setProperty("xml.service.url", server.start(0));
		Launcher.click(activity, "1 player");
		// The data holds a single puzzle, so solving it ends the game (NO_GAME) and enters the
		// score.
		Launcher.solve(activity);
		return activity;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			System.setProperty("xml.service.url", url);
		}
	}

	@Test
	public void gameOverEntersTheLocalHighScoresAndClearingAsksFirst() throws Exception {
		MainActivity activity = finishedGame();
		assertEquals(GameMessage.NO_GAME, activity.gameState);
		assertEquals("Player 1", activity.highScoreLocal.getName(0));
		Launcher.click(activity, "High scores");
		Launcher.click(activity, "Local");
		assertTrue(Launcher.screen(activity).contains("Player 1"));
		Launcher.click(activity, "Clear");
		assertTrue(Launcher.screen(activity).contains("Clear the local high scores?"));
		Launcher.click(activity, "Yes");
		// Clearing after the confirmation empties the saved list as well, since a freshly loaded
		// list is empty too.
		assertFalse(activity.highScoreLocal.hasEntries());
		assertFalse(new HighScoreLocal(activity).hasEntries());
	}

	@Test
	public void scoresAreUploadedAndTheGlobalListsMarkTheOwnEntry() throws Exception {
		MainActivity activity = finishedGame();
		Launcher.click(activity, "High scores");
		Launcher.click(activity, "Total");
		// Index 3 of highScoreGlobal is the list shown by "Total"; the uploaded score appears in
		// it marked as recorded.
		HighScoreGlobal total = activity.highScoreGlobal[3];
		assertEquals(1, total.getCount());
		assertEquals("Player 1", total.getName(0));
		assertTrue(total.isRecorded(0));
		TextView name = (TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getView(0, null, null).findViewById(R.id.Row_HighScoreName);
		// The own recorded entry is drawn in bold italic.
		assertEquals(Typeface.BOLD_ITALIC, name.getTypeface().getStyle());
	}

	@Test
	public void aGameLeftInTheMiddleIsOfferedAtTheNextStart() throws Exception {
		MainActivity activity = LocalGameTest.game("1 player");
		Launcher.solve(activity);
		String puzzle = activity.solutionText();
		String computer = activity.players.get(1).name;
		// Destroying the activity after one solved level leaves a saved game behind, which the
		// next "1 player" offers to continue.
		Launcher.controller.pause().stop().destroy();
		MainActivity again = Launcher.start();
		Launcher.click(again, "1 player");
		Launcher.click(again, "Yes");
		assertEquals(1, again.currentLevel);
		assertEquals(puzzle, again.solutionText());
		// "Yes" restores the level, the puzzle, the computer player's name and the statistics.
		assertEquals(computer, again.players.get(1).name);
		assertEquals(1, again.players.get(0).stats.solutionCount);
		assertEquals(GameMessage.HUMAN_TURN_MENU, again.gameState);
		Launcher.controller.pause().stop().destroy();
		MainActivity third = Launcher.start();
		Launcher.click(third, "1 player");
		Launcher.click(third, "No");
		// "No" deletes the save and starts from level 0 with empty statistics.
		assertFalse(GameSaverLoader.hasSavedGame(third));
		assertEquals(0, third.currentLevel);
		assertEquals(0, third.players.get(0).stats.solutionCount);
	}

	@Test
	public void localListKeepsTheTenBestInOrder() throws Exception {
		MainActivity activity = Launcher.start();
		HighScoreLocal list = new HighScoreLocal(activity);
		for (int i = 0; i < 10; i++)
			assertTrue(list.add("p" + i, 100 * (i % 5), new Date(), 0));
		// With the list full, a 0 that only ties the lowest score is refused.
		assertFalse(list.add("late", 0, new Date(), 0));
		// A 300 enters and pushes out the later of the two 0 entries, p5.
		assertTrue(list.add("new", 300, new Date(), 0));
		assertEquals(10, list.items.size());
		// Equal scores keep the order they were added in, so p4 comes before p9 and the new 300
		// after p3 and p8; reloading after save() keeps this order.
		String[] order = { "p4", "p9", "p3", "p8", "new", "p2", "p7", "p1", "p6", "p0" };
		list.save();
		HighScoreLocal loaded = new HighScoreLocal(activity);
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], loaded.getName(i));
	}

	@Test
	public void savedGameKeepsPlayersAndMasksThePlayedPuzzles() throws Exception {
		MainActivity activity = Launcher.start();
		ArrayList<Puzzle> puzzles = new ArrayList<Puzzle>();
		for (int i = 0; i < 3; i++)
			puzzles.add(new Puzzle(i, "C" + i, "TEXT " + i));
		PlayerData player = new PlayerData(true);
		player.score = 700;
		player.extra = "abc";
		player.stats.wheelCounts.put(500.0, 2);
		player.user = OnlineUser.createDefault();
		ArrayList<PlayerData> players = new ArrayList<PlayerData>();
		players.add(player);
		// Saves three puzzles, one player and current level 0.
		assertTrue(new GameSaverLoader(activity).save(puzzles, players, 0, 0));
		GameSaverLoader loader = new GameSaverLoader(activity);
		assertTrue(loader.load());
		assertEquals(0, loader.currentLevel);
		// The current puzzle, index 0, comes back with the text "0", its first constructor
		// argument, while a later puzzle keeps its full text.
		assertEquals("0", loader.puzzles.get(0).text);
		assertEquals("TEXT 1", loader.puzzles.get(1).text);
		assertEquals(700, loader.players.get(0).score);
		assertEquals("abc", loader.players.get(0).extra);
		// Player fields and the wheel-count map are restored from the save.
		assertEquals(Integer.valueOf(2), loader.players.get(0).stats.wheelCounts.get(500.0));
		assertEquals("???", loader.players.get(0).user.name);
	}
}
