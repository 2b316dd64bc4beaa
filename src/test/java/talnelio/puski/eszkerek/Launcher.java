package talnelio.puski.eszkerek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;
import standin.PuzzleServer;

/**
 * Starts the app under Robolectric with the stand-in servers of stubs/, clicks the given texts in
 * turn (letting the app's threads and animations finish after each), prints what the screen and
 * open dialogs show and writes a screenshot of the main screen.
 *   mvn -q test -Dtest=Launcher [-Dclick="1 player,Consonant"] [-Dshot=path.png] [-Dgame.port=4510]
 * A click text "Hint=value" types value into the field with that hint. The host's part: "@back"
 * presses Back, "@restart" closes the app and starts it again with its preferences, "@wait=25" lets
 * 25 seconds pass. Not matched by surefire's default includes, so a plain `mvn test` skips it. The
 * tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	// states that wait for a server's answer
	static final EnumSet<GameMessage> WAITING = EnumSet.of(GameMessage.DOWNLOAD_PUZZLE, GameMessage.UPLOAD_SCORES, GameMessage.DOWNLOAD_SCORES, GameMessage.ONLINEGAME_CONNECTING, GameMessage.ONLINEGAME_LOGIN_INPROGRESS, GameMessage.ONLINEGAME_REGISTER_INPROGRESS, GameMessage.ONLINEGAME_UPDATEPROFILE_INPROGRESS, GameMessage.ONLINEGAME_STARTGAME_INPROGRESS);
	static ActivityController<MainActivity> controller;
	static PuzzleServer puzzleServer;
	static GameServer gameServer;
	// the toasts shown before the last click
	static int toastsBefore = 0;

	// starts the stand-ins once and points the app at them
	static void startServers() throws Exception {
		if (puzzleServer != null)
			return;
		puzzleServer = new PuzzleServer(new File("stubs/puzzles.txt"));
		System.setProperty("xml.service.url", puzzleServer.start(Integer.getInteger("puzzle.port", 0)));
		gameServer = new GameServer(new File("stubs/puzzles.txt"));
		System.setProperty("online.server", "127.0.0.1:" + gameServer.start(Integer.getInteger("game.port", 0)));
	}

	static MainActivity start() throws Exception {
		startServers();
		// the sound assets stay open for the SoundPool: no leak reports
		dalvik.system.CloseGuard.setEnabled(false);
		// the host's codec: every track is a song of three minutes, so MediaPlayer.create plays it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		settle(activity);
		return activity;
	}

	// what the host does between clicks: Back, closing and starting the app again, time passing
	static MainActivity host(MainActivity activity, String word) throws Exception {
		if (word.equals("@restart")) {
			controller.pause().stop().destroy();
			// the closed activity's windows go with it
			ShadowDialog.reset();
			return start();
		}
		if (word.equals("@back"))
			activity.onBackPressed();
		else if (word.startsWith("@wait=")) {
			// a second at a time, printing the messages and the turn timer's warning as they come;
			// the wall clock, which the turn timer reads, passes with the looper's
			String shown = message(activity);
			for (int second = 1; second <= Integer.parseInt(word.substring(6)); second++) {
				boolean warned = activity.onlineTimer.warned;
				Thread.sleep(1000);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				if (activity.onlineTimer.warned && !warned)
					System.out.println("== " + second + " s: the turn timer warns");
				if (!message(activity).equals(shown))
					System.out.println("== " + second + " s: " + (shown = message(activity)));
			}
		} else {
			click(activity, word);
			return activity;
		}
		settle(activity);
		return activity;
	}

	/**
	 * Runs the main looper, keeping its clock with real time, until no spin, reveal or server
	 * answer is pending and nothing is due soon. While a human is to move, "soon" is shorter, so
	 * the turn timer is not run down.
	 */
	static void settle(MainActivity activity) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean humanToMove = false;
		for (int quiet = 0, step = 0; quiet < 30 && step < 12000; step++) {
			looper.idle();
			humanToMove = activity.gameState.isOnlineMainState() || EnumSet.of(GameMessage.NO_GAME, GameMessage.HUMAN_TURN_MENU, GameMessage.HUMAN_TURN_CONSONANT, GameMessage.HUMAN_TURN_VOWEL, GameMessage.HUMAN_TURN_SOLUTION_TIP, GameMessage.ONLINEGAME_GAME_TURN_MENU, GameMessage.ONLINEGAME_GAME_TURN_CONSONANT, GameMessage.ONLINEGAME_GAME_TURN_VOWEL, GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_TIP).contains(activity.gameState);
			boolean busy = activity.wheel.isSpinning() || activity.board.isBusy() || WAITING.contains(activity.gameState);
			long next = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			if (!busy && next >= 0 && next < (humanToMove ? 600 : 1600)) {
				looper.idleFor(Duration.ofMillis(next + 1));
				quiet = 0;
				continue;
			}
			Thread.sleep(10);
			looper.idleFor(Duration.ofMillis(10));
			quiet = busy ? 0 : quiet + 1;
		}
	}

	// where a text is looked for: open dialogs (newest first), the menu row, then the whole screen
	static List<View> roots(MainActivity activity) {
		List<View> roots = new ArrayList<View>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				roots.add(0, dialog.getWindow().getDecorView());
		roots.add(activity.findViewById(R.id.LinearLayoutMainButtons));
		roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	// clicks the topmost shown view with this text (a list row by its adapter), then settles;
	// what is not shown yet (an answer of a server, the opponent's move) is waited for a while
	static void click(MainActivity activity, String text) throws InterruptedException {
		String shown = text.contains("=") ? text.substring(0, text.indexOf('=')) : text;
		for (long end = System.currentTimeMillis() + 15000; ; settle(activity)) {
			View view = null;
			for (View root : roots(activity))
				if (view == null)
					view = find(root, shown);
			if (view instanceof EditText && text.contains("="))
				((EditText) view).setText(text.substring(text.indexOf('=') + 1));
			else if (view != null && !view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.indexOfChild(view), 0);
			} else if (view != null)
				view.performClick();
			else if (!chooseInList(roots(activity), text)) {
				if (System.currentTimeMillis() < end)
					continue;
				throw new AssertionError("Nothing shows \"" + text + "\":\n" + screen(activity));
			}
			break;
		}
		settle(activity);
	}

	private static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint())))
			return view;
		// a text counts where it, or what holds it, takes clicks: a view, or a row of a list
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().trim().equals(text))
			for (View row = view; row.getParent() instanceof View; row = (View) row.getParent())
				if (row.isClickable() || row.getParent() instanceof AdapterView)
					return row;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	// an item of a list or spinner that is not laid out on screen: chosen through its adapter
	private static boolean chooseInList(List<View> roots, String text) {
		List<View> views = new ArrayList<View>(roots);
		while (!views.isEmpty()) {
			View view = views.remove(0);
			if (view instanceof AdapterView && view.isShown())
				for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++)
					if (text.equals(String.valueOf(((AdapterView<?>) view).getItemAtPosition(i)))) {
						if (view instanceof Spinner)
							((Spinner) view).setSelection(i);
						else
							((AdapterView<?>) view).performItemClick(null, i, i);
						return true;
					}
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					views.add(((ViewGroup) view).getChildAt(i));
		}
		return false;
	}

	// the shown texts, dialogs first, one a line, and the board as the app reads it
	static String screen(MainActivity activity) {
		StringBuilder texts = new StringBuilder();
		List<View> roots = roots(activity);
		roots.remove(roots.size() - 2);
		for (View root : roots)
			collect(root, texts);
		List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
		for (Toast toast : toasts.subList(Math.min(toastsBefore, toasts.size()), toasts.size()))
			texts.append("  Toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text")).append('\n');
		return texts.append("  Board: ").append(activity.board.getCurrentVisiblePuzzle()).append('\n').toString();
	}

	// types the letters that the board still hides, then confirms
	static void solve(MainActivity activity) throws Exception {
		String visible = activity.board.getCurrentVisiblePuzzle();
		Launcher.click(activity, "Solution");
		for (int i = 0; i < visible.length(); i++)
			if (visible.charAt(i) == '_')
				Launcher.click(activity, activity.solutionText().substring(i, i + 1));
		Launcher.click(activity, "OK");
	}

	static String message(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewMessage)).getText().toString();
	}

	// a screenshot shows where the animations end
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				endAnimations(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			texts.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText().toString().trim()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void launch() throws Exception {
		MainActivity activity = start();
		for (String text : System.getProperty("click", "").split(","))
			if (!text.trim().isEmpty()) {
				toastsBefore = ShadowToast.shownToastCount();
				activity = host(activity, text.trim());
			}
		System.out.println((activity.isFinishing() ? "== the app has closed; its last " : "== ") + "screen (dialogs first):\n" + screen(activity));
		View decor = activity.getWindow().getDecorView();
		endAnimations(decor);
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File(System.getProperty("shot", "target/launch.png"));
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + out);
	}
}
