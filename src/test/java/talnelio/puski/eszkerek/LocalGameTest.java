/*
 * Plays local games on the main activity under Robolectric and checks the game's fields after each
 * move. game() opens a mode with quick spin on. hitAConsonant() spins and picks a consonant that
 * is in the puzzle, so the tests know the move succeeds. The tests then check scoring, turn
 * passing, the level ladder, statistics, the idle reminder and the messages for refused or wrong
 * moves. The checks read gameState, players, currentPlayer and currentLevel directly, so each test
 * depends on the helpers leaving a human to move.
 */
package talnelio.puski.eszkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {

	/**
	 * Quick spin is switched on before the mode button is clicked, so it is in force from the
	 * game's first spin.
	 */
	static MainActivity game(String mode) throws Exception {
		MainActivity activity = Launcher.start();
		activity.settings.setQuickSpin(true);
		Launcher.click(activity, mode);
		return activity;
	}

	// spins and chooses a consonant of the puzzle
	static String hitAConsonant(MainActivity activity) throws Exception {
		Launcher.click(activity, "Consonant");
		// consonantIn picks a consonant that occurs in the solution, so the pick scores at least
		// once; if none is left it gives null.
		String letter = OnlineTest.consonantIn(activity.solutionText(), activity.consonants);
		Launcher.click(activity, letter);
		return letter;
	}

	/**
	 * Clicks a main-menu button by its position among the layout's children rather than by
	 * caption, so tests can press whatever action sits first in the current menu.
	 */
	static void clickMenu(MainActivity activity, int index) {
		((ViewGroup) activity.findViewById(R.id.LinearLayoutMainButtons)).getChildAt(index).performClick();
	}

	@Test
	public void onePlayerSolvesALevelAgainstTheComputer() throws Exception {
		// One-player mode seats three players: the human at index 0 and two computer players after
		// it.
		MainActivity activity = game("1 player");
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
		assertEquals(3, activity.players.size());
		assertTrue(activity.players.get(1).cpu && activity.players.get(2).cpu);
		String first = activity.solutionText();
		String letter = hitAConsonant(activity);
		WheelView.WheelItem item = activity.wheel.getCurrentItem();
		// Counts how often the letter occurs from the length lost by removing it: for "BANANA" and
		// "N", 6 - 4 = 2 hits.
		int found = first.length() - first.replace(letter, "").length();
		// Only an add-number item pays, worth its value times the hits, for example 300 × 2 = 600;
		// from a score of 0 the set-constant and multiplier items leave 0.
		int expected = item.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER ? (int) item.value * found : 0;
		assertEquals(expected, activity.players.get(0).score);
		assertTrue(activity.board.getCurrentVisiblePuzzle().contains(letter));
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
		// Solving the first level moves to level 1, keeps the turn with the solver and loads a
		// different puzzle.
		Launcher.solve(activity);
		assertEquals(1, activity.currentLevel);
		assertEquals(0, activity.currentPlayer);
		// Messages are drawn from lists of variants, so the check is membership in the list rather
		// than equality.
		assertTrue(StringResources.solutionSuccessHuman.contains(Launcher.message(activity)));
		assertFalse(first.equals(activity.solutionText()));
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
	}

	@Test
	public void twoPlayersTakeTurns() throws Exception {
		MainActivity activity = game("2 players");
		assertFalse(activity.players.get(1).cpu);
		// Player 2 is human, so passing keeps the human menu state and the players line marks the
		// new mover with "> ".
		Launcher.click(activity, "Pass");
		assertEquals(1, activity.currentPlayer);
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
		assertTrue(StringResources.turnOver.contains(Launcher.message(activity)));
		assertTrue(((TextView) activity.findViewById(R.id.textViewPlayers)).getText().toString().contains("> Player 2"));
	}

	@Test
	public void levelsListTheLadderWithTheCurrentLevelMarked() throws Exception {
		MainActivity activity = game("1 player");
		Launcher.click(activity, "Levels");
		// The levels dialog lists 13 rows, and at level 0 the current level is the last row, so
		// the ladder is listed from top to bottom.
		ListAdapter levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		assertEquals(13, levels.getCount());
		TextView current = (TextView) levels.getView(12, null, null).findViewById(R.id.Row_LevelName);
		assertEquals("Apprentice", current.getText().toString());
		assertEquals(activity.getColor(R.color.level_current_text_color_0), current.getCurrentTextColor());
		TextView other = (TextView) levels.getView(0, null, null).findViewById(R.id.Row_LevelName);
		assertEquals(activity.getColor(R.color.level_noncurrent_text_color_0), other.getCurrentTextColor());
	}

	@Test
	public void statisticsCountTheMovesOfEachPlayer() throws Exception {
		MainActivity activity = game("2 players");
		hitAConsonant(activity);
		double spun = activity.wheel.getCurrentItem().value;
		Launcher.click(activity, "Statistics");
		ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		// With two players the statistics table has 18 rows; row 2 counts hit consonants, with one
		// column per player.
		assertEquals(18, rows.getCount());
		View hits = rows.getView(2, null, null);
		assertEquals("Consonants hit", ((TextView) hits.findViewById(R.id.Row_Stat_TextText_Left)).getText().toString());
		// Player 1 hit one consonant out of one tried, which is shown as "1 (100%)"; player 2 has
		// not moved yet.
		assertEquals("1 (100%)", ((TextView) hits.findViewById(R.id.Row_Stat_TextText1)).getText().toString());
		assertEquals("0", ((TextView) hits.findViewById(R.id.Row_Stat_TextText2)).getText().toString());
		// Wheel-count rows start at row 5 and follow the wheel's item order, so a spin of 500
		// (index 3) is counted in row 8.
		int row = 5 + java.util.Arrays.asList(0.0, 5000.0, 1000.0, 500.0, 300.0, 250.0, 200.0, 150.0, 100.0, 50.0, 10.0, 0.5, 2.0).indexOf(spun);
		assertEquals("1", ((TextView) rows.getView(row, null, null).findViewById(R.id.Row_stat_imgtext_text1)).getText().toString());
	}

	@Test
	public void reminderRepeatsWhileAHumanIsToMoveAndStopsOnPause() throws Exception {
		MainActivity activity = game("1 player");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// After one reminder interval with the human idle, the reminder shows "Your move!" and
		// vibrates for 100 ms.
		ShadowLooper.idleMainLooper(Reminder.interval + 100, TimeUnit.MILLISECONDS);
		assertEquals("Your move!", Launcher.message(activity));
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		activity.showMessage("", 0, false);
		// The message is cleared first, so finding it again after a further wait longer than one
		// interval shows that the reminder repeats.
		ShadowLooper.idleMainLooper(3000 + Reminder.interval, TimeUnit.MILLISECONDS);
		assertEquals("Your move!", Launcher.message(activity));
		Launcher.controller.pause();
		activity.showMessage("", 0, false);
		// After pause() the message stays empty through three such waits, so pausing ends the
		// reminder.
		ShadowLooper.idleMainLooper(3 * (3000 + Reminder.interval), TimeUnit.MILLISECONDS);
		assertEquals("", Launcher.message(activity));
	}

	@Test
	public void scoresFollowTheWheelItem() throws Exception {
		MainActivity activity = Launcher.start();
		PlayerData player = new PlayerData(true);
		// Item 3 adds 500 per letter: 2 letters give 0 + 1000.
		MainActivity.score(player, activity.wheel.items.get(3), 2);
		assertEquals(1000, player.score);
		// Item 11 multiplies by 0.5 whatever the letter count, halving 1000 to 500.
		MainActivity.score(player, activity.wheel.items.get(11), 1);
		assertEquals(500, player.score);
		// Item 12 doubles the score, 500 to 1000, even with 3 letters.
		MainActivity.score(player, activity.wheel.items.get(12), 3);
		assertEquals(1000, player.score);
		// Item 0 sets the score to 0, while maxScore keeps the best score reached, 1000.
		MainActivity.score(player, activity.wheel.items.get(0), 1);
		assertEquals(0, player.score);
		assertEquals(1000, player.maxScore);
	}

	@Test
	public void wrongMovesGetTheirMessagesAndPassTheTurn() throws Exception {
		MainActivity activity = game("2 players");
		// Asking for a vowel with no score is refused with its own message, and the turn stays
		// with the same player.
		Launcher.click(activity, "Vowel");
		assertTrue(StringResources.noScoreForVowel.contains(Launcher.message(activity)));
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
		// The second click at position 0 comes while the wheel from the first click is still
		// turning, so it is answered with the don't-touch-the-wheel message.
		clickMenu(activity, 0);
		clickMenu(activity, 0);
		assertTrue(StringResources.getDontTouchWheelRotateHuman().contains(Launcher.message(activity)));
		// Waits for the spin to stop before a letter is picked.
		Launcher.settle(activity);
		String missing = "";
		// Keeps the last consonant that is absent from the solution; if every consonant occurs,
		// missing stays empty.
		for (char c : activity.consonants.toCharArray())
			if (activity.solutionText().indexOf(c) < 0)
				missing = "" + c;
		Launcher.click(activity, missing);
		assertTrue(StringResources.noResultHuman.contains(Launcher.message(activity)));
		assertEquals(1, activity.currentPlayer);
		// The missed letter is not revealed, and "_" shows that the puzzle is still partly hidden.
		assertTrue(activity.solutionLetters.indexOf(missing) < 0 && activity.solutionLetters.contains("_"));
		// Cancelling the solution dialog returns to the same menu with a cancel message.
		Launcher.click(activity, "Solution");
		Launcher.click(activity, "Cancel");
		assertEquals(GameMessage.HUMAN_TURN_MENU, activity.gameState);
		assertTrue(StringResources.solutionCancel.contains(Launcher.message(activity)));
		Launcher.click(activity, "Solution");
		// Position 0 of the solution dialog submits the guess, and the test expects it to fail;
		// the state that follows is the computer's turn, where a menu click only gets the
		// don't-touch message.
		clickMenu(activity, 0);
		assertTrue(StringResources.solutionFailHuman.contains(Launcher.message(activity)));
		assertEquals(GameMessage.CPU_TURN_MENU, activity.gameState);
		clickMenu(activity, 0);
		assertTrue(StringResources.dontTouchCpuTurn.contains(Launcher.message(activity)));
	}
}
