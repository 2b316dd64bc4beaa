/*
 * Runs the whole game: it builds the board, wheel, menu row and button bar, plays local games
 * against computer players, and plays two-player games through a line-based JSON socket
 * connection. Every step goes through setGameState, which rebuilds the menu row, the player line
 * and the reminder, so gameState decides which actions are offered. A turn runs as a chain of
 * callbacks: startTurn, a wheel spin, onSpinFinished, a letter choice, onLetterRevealFinished,
 * then startTurn again, endTurn or solved. Online, a reader thread posts each message to the UI
 * thread, and requests go out through one sender thread. The opponent's moves are queued and
 * replayed one at a time, with the replaying flag held until the board or wheel reports back
 * through replayDone.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's activity and controller: it builds the screen from the board, the wheel, the menu
 * row and the button bar, runs local games against the computer, and online games against the
 * game server. gameState drives the menu row (MenuButtons), the button bar and the reminder.
 */
public class MainActivity extends Activity {
	/**
	 * Paid in vowelChosen. selectVowel refuses a player below this score, and the computer buys
	 * only at or above it.
	 */
	static final int VOWEL_PRICE = 200;
	/**
	 * Length of the online turn timer, which is started when this client's turn begins.
	 */
	static final int TURN_SECONDS = 30;
	static final String CLIENT_VERSION = "1.0";
	/**
	 * Parallel to WHEEL_VALUES by index. onCreate gives index 0 the set-constant type, indices 11
	 * and 12 the multiplier type, and every other index the add-number type.
	 */
	static final String[] WHEEL_NAMES = { "nulla", "5000", "1000", "500", "300", "250", "200", "150", "100", "50", "10", "half", "double" };
	/**
	 * Used as is by score(): an add-number value is paid per letter found, a multiplier scales the
	 * score (0.5 halves it, 2 doubles it), and index 0 sets the score to 0.
	 */
	static final double[] WHEEL_VALUES = { 0, 5000, 1000, 500, 300, 250, 200, 150, 100, 50, 10, 0.5, 2 };
	/**
	 * Keys of the JSON object read in downloadScores; highScoreGlobal has one slot for each key,
	 * in the same order.
	 */
	static final String[] GLOBAL_LISTS = { "daily", "weekly", "monthly", "total" };

	/**
	 * Read by the menu row, the button bar and many guards in this class. Assign it through
	 * setGameState so the menu row and player line are rebuilt.
	 */
	public GameMessage gameState = GameMessage.NO_GAME;
	// letters still to choose in this level; solution letters have "_" where a letter missed
	public String consonants = "";
	public String vowels = "";
	/**
	 * Reset from the string resources at each level. onLetterRevealFinished replaces a letter with
	 * "_" when it had no hits.
	 */
	public String solutionLetters = "";
	public boolean ignoreNextSelection = false;
	public SoundSettings settings;
	public RegionCatalog regionCatalog;

	Board board;
	WheelView wheel;
	MenuButtons menuButtons;
	ButtonBar buttonBar;
	Reminder reminder;
	OnlineTimer onlineTimer;
	HighScoreLocal highScoreLocal;
	/**
	 * Each slot stays null until downloadScores first parses the lists, which is why openScreen
	 * checks slot 0 before reading its entries.
	 */
	HighScoreGlobal[] highScoreGlobal = new HighScoreGlobal[GLOBAL_LISTS.length];
	ArrayList<Puzzle> puzzles = new ArrayList<Puzzle>();
	ArrayList<PlayerData> players = new ArrayList<PlayerData>();
	/**
	 * Index into puzzles, -1 before the first level. nextLevel increments before reading, so -1
	 * leads to level 0.
	 */
	int currentLevel = -1;
	/**
	 * Offline this cycles through all players; online it is 0 or 1 and is compared with myIndex.
	 */
	int currentPlayer = 0;

	private boolean paused = false;
	/**
	 * Created with the activity, so the computer's delayed moves run on the UI thread like the
	 * rest of the game logic.
	 */
	private final Handler handler = new Handler();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Holds the login progress dialog so the server's answer can close it in dismissActiveDialog.
	 */
	private Dialog activeDialog = null;

	// online
	private Socket socket = null;
	/**
	 * Set by the reader thread and read by the sender thread. It is null while no connection is
	 * open, and any request sent then is dropped.
	 */
	private PrintWriter out = null;
	/**
	 * A single thread keeps the requests in the order they were sent and keeps socket writes off
	 * the UI thread.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	OnlineUser localUser = OnlineUser.createDefault();
	OnlineUser remoteUser = OnlineUser.createDefault();
	/**
	 * This client's index among the two online players, taken from "You" in the gamestarted
	 * message.
	 */
	int myIndex = 0;
	MessageList chat = new MessageList();
	/**
	 * Replaced by each "players" push and shown by the players screen.
	 */
	private JSONArray onlinePlayers = new JSONArray();
	private String onlineEmail = "";
	private String onlinePassword = "";
	private String onlineName = "";
	private int onlineIcon = -1;
	/**
	 * Kept so that a successful login, register or updateprofile answer can close the form that
	 * sent it.
	 */
	private OnlineRegisterDialog registerDialog = null;
	// the opponent's moves wait here while an earlier one is still shown
	private final ArrayDeque<JSONObject> opponentMoves = new ArrayDeque<JSONObject>();
	/**
	 * True while one of the opponent's moves is being shown. replayNext takes no further move
	 * until replayDone clears it.
	 */
	private boolean replaying = false;
	/**
	 * A rotate result that arrives before the replay has started the spin is kept here until
	 * replayNext starts it.
	 */
	private String pendingRotateResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new SoundSettings(this);
		// Settings are loaded before the strings because the stored region code chooses the
		// language and country codes.
		settings.load(false);
		StringResources.setContext(this);
		regionCatalog = new RegionCatalog(this);
		// -1 when the stored region code is not in the catalog; the default codes of
		// StringResources are then kept.
		int region = regionIndex();
		if (region >= 0) {
			StringResources.languageCode = regionCatalog.getLangCodes().get(region);
			StringResources.countryCode = regionCatalog.getCountryCodes().get(region);
		}
		StringResources.loadStrings();
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.main);
		SoundPlayer.init(this);
		settings.setCallbackEnabled(true, true);

		// Four rows of twelve cells. Each row is attached to the child of LinearLayoutBoard at the
		// same index, so that layout needs four row children.
		board = new Board(this, 4, 12, settings.getSkin());
		LinearLayout rows = findViewById(R.id.LinearLayoutBoard);
		for (int r = 0; r < 4; r++)
			board.addRowTo(r, (LinearLayout) rows.getChildAt(r));
		wheel = new WheelView(this, settings.getSkin());
		// Wheel position i shows item order.get(i). Without random wheel this is the identity
		// 0..12; shuffled, for example, position 0 might show "double".
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < WHEEL_NAMES.length; i++)
			order.add(i);
		if (settings.isRandomWheel())
			Collections.shuffle(order, random);
		LinearLayout images = findViewById(R.id.LinearLayoutWheel);
		for (int i = 0; i < order.size(); i++) {
			int k = order.get(i);
			// Example: k = 0 ("nulla") gives SETCONST, k = 11 or 12 (half, double) gives MULTI,
			// and k = 3 ("500") gives ADDNUMBER.
			wheel.addItem((ImageView) images.getChildAt(i), WHEEL_NAMES[k], WHEEL_VALUES[k], k == 0 ? WheelView.WheelItemType.WHEEL_ITEM_TYPE_SETCONST : k > 10 ? WheelView.WheelItemType.WHEEL_ITEM_TYPE_MULTI : WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER);
		}
		menuButtons = new MenuButtons(this);
		buttonBar = new ButtonBar(this);
		reminder = new Reminder(this);
		onlineTimer = new OnlineTimer((TextView) findViewById(R.id.textViewTimer), this);
		highScoreLocal = new HighScoreLocal(this);
		showSkinBackground();
		// Starts with no game, the wheel demo running and the board kept as laid out.
		refresh(GameMessage.NO_GAME, false, false);
	}

	// the window's background is the skin's, named in IDSA_SKIN_BACKGROUND
	private void showSkinBackground() {
		// The skin index picks a name from the skin background list, and RegionCatalog.drawableId
		// resolves that name to a drawable.
		findViewById(R.id.LinearLayoutMain).setBackgroundResource(RegionCatalog.drawableId(StringResources.getSkinBackgrounds().get(settings.getSkin())));
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// The reminder is cancelled in onPause and scheduled again here.
		reminder.scheduleDefault();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		reminder.cancel();
		// A level in play is saved from its start: the puzzles before it are masked.
		if (currentLevel >= 0 && gameState.getCode() >= GameMessage.HUMAN_TURN_MENU.getCode() && gameState.getCode() <= GameMessage.CPU_TURN_SOLUTION_SUCCESS.getCode()) {
			CodeScrambler.appendSymbols(players, true);
			new GameSaverLoader(this).save(puzzles, players, currentPlayer, currentLevel - 1);
		}
	}

	@Override
	protected void onDestroy() {
		wheel.reset();
		// Closing the socket ends the reader thread's loop, and that thread then clears the
		// connection fields.
		closeOnline();
		SoundPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While waiting for an opponent, the server's "gamekill" answer leads back to the online
		// main screen. In an online main state, closing the socket returns to NO_GAME. With no
		// game, the default back action runs. In any other state the player is asked first.
		if (gameState == GameMessage.ONLINEGAME_STARTGAME_WAITING)
			sendOnlineRequest(JsonBuilder.createGameKillRequest());
		else if (gameState.isOnlineMainState())
			closeOnline();
		else if (gameState == GameMessage.NO_GAME)
			super.onBackPressed();
		else
			new AlertDialog.Builder(this).setMessage(StringResources.getRandomString(StringResources.quitAsk)).setPositiveButton(StringResources.getString(R.string.IDS_YES), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Online, the opponent is told about the abort and this client goes back to
					// the online main screen. Offline, finish() leaves the activity, and onPause
					// saves the level.
					if (gameState.isOnlineGameState()) {
						sendOnlineRequest(JsonBuilder.createGameAbortRequest());
						backToOnlineMain();
					} else
						finish();
				}
			}).setNegativeButton(StringResources.getString(R.string.IDS_NO), null).show();
	}

	// ---------------------------------------------------------------- members the parts call

	public SoundSettings getSettings() {
		return settings;
	}

	public ButtonBar getButtonBar() {
		return buttonBar;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Sets the state; the splash is the wheel's demo, which runs while no game is played.
	 */
	public void refresh(GameMessage message, boolean hideSplash, boolean clearBoard) {
		if (hideSplash)
			wheel.stopDemo();
		else
			wheel.startDemo();
		if (clearBoard)
			board.reset();
		setGameState(message, true);
	}

	/**
	 * With rebuild false only the field changes, leaving the menu row, player line and reminder as
	 * they were; login uses this while its progress dialog is showing.
	 */
	public void setGameState(GameMessage message, boolean rebuild) {
		gameState = message;
		if (rebuild) {
			menuButtons.buildMenuButtons();
			updatePlayers();
			reminder.scheduleDefault();
		}
	}

	/**
	 * Shows a message line; alert adds a sound: the ping for a reminder (kind 1), else the "no".
	 */
	public void showMessage(String text, int kind, boolean alert) {
		((TextView) findViewById(R.id.textViewMessage)).setText(text);
		if (alert)
			SoundPlayer.playSound(kind == 1 ? 5 : 6, 1.0);
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public void showMessageDialog(String message, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(StringResources.getString(R.string.IDS_SOLUTION_OK), null).show();
	}

	public ProgressDialog createProgressDialog(String title, String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public void setActiveDialog(Dialog dialog) {
		activeDialog = dialog;
	}

	private void dismissActiveDialog() {
		if (activeDialog != null)
			activeDialog.dismiss();
		activeDialog = null;
	}

	// ---------------------------------------------------------------- local game

	public void startGame(int tag) {
		// Tag 3 is the online game. Any other tag starts a local game, and the tag reaches newGame
		// as the number of human players unless a saved game is resumed.
		if (tag == 3) {
			connectOnline();
			return;
		}
		if (GameSaverLoader.hasSavedGame(this)) {
			// Yes resumes the saved game. No hands the tag to ConfirmClickListener.
			new AlertDialog.Builder(this).setMessage(StringResources.getString(R.string.IDS_RESUME_GAME)).setPositiveButton(StringResources.getString(R.string.IDS_YES), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadGame();
				}
			}).setNegativeButton(StringResources.getString(R.string.IDS_NO), new ConfirmClickListener(this, tag)).show();
			return;
		}
		newGame(tag);
	}

	public void onPreferencesCleared(int index) {
		newGame(index);
	}

	// tag 1: one human against two computer players; tag 2: two humans and one computer
	private void newGame(int humans) {
		players = new ArrayList<PlayerData>();
		ArrayList<String> cpuNames = new ArrayList<String>(StringResources.cpuNames);
		Collections.shuffle(cpuNames, random);
		for (int i = 0; i < 3; i++) {
			PlayerData player = new PlayerData(i < humans);
			player.name = player.cpu ? cpuNames.get(i - humans) : String.format(StringResources.getString(R.string.IDS_PLAYER_NAME), i + 1);
			players.add(player);
		}
		CodeScrambler.assignPrefix(players);
		currentPlayer = 0;
		// The board is cleared and the demo stopped before the puzzles are requested.
		refresh(GameMessage.DOWNLOAD_PUZZLE, true, true);
		// Puzzles that Puzzle.fromJson returns as null are skipped, and each kept puzzle gets its
		// index in the list as its level, so levels have no gaps. A parse failure is logged and
		// keeps the puzzles read before it; with none, the game returns to NO_GAME.
		new XmlPostTask(new ResponseListener() {
			public void onResponse(String answer, Exception e) {
				puzzles = new ArrayList<Puzzle>();
				try {
					JSONArray list = new JSONArray(answer);
					for (int i = 0; i < list.length(); i++) {
						Puzzle puzzle = Puzzle.fromJson(list.getJSONObject(i));
						if (puzzle != null) {
							puzzle.level = puzzles.size();
							puzzles.add(puzzle);
						}
					}
				} catch (Exception ex) {
					Log.e("MainActivity", "GetPuzzle failed: " + ex + " / " + e);
				}
				if (puzzles.isEmpty()) {
					showMessage(StringResources.getString(R.string.IDS_DOWNLOAD_FAILED), 0, true);
					refresh(GameMessage.NO_GAME, false, false);
				} else {
					// Set to -1 so that nextLevel starts at puzzle 0.
					currentLevel = -1;
					nextLevel();
				}
			}
		}, true).execute(XmlCreator.buildPuzzleRequest(this));
	}

	private void loadGame() {
		GameSaverLoader loader = new GameSaverLoader(this);
		// A failed load leaves the current state untouched.
		if (!loader.load())
			return;
		puzzles = loader.puzzles;
		players = loader.players;
		currentPlayer = loader.currentPlayer;
		// The saved level is one below the level to play, and nextLevel advances it.
		currentLevel = loader.currentLevel;
		refresh(GameMessage.LOAD_GAME, true, true);
		nextLevel();
	}

	private boolean online() {
		// Every online branch in this class depends on this, so gameState must be in an online
		// game state for the opponent logic to run.
		return gameState.isOnlineGameState();
	}

	private boolean myOnlineTurn() {
		return online() && currentPlayer == myIndex;
	}

	private Puzzle puzzle() {
		return puzzles.get(currentLevel);
	}

	String solutionText() {
		// Trims the text and collapses runs of spaces, so " A  B " becomes "A B". Tips and the
		// computer's letter picks are compared with this form.
		return puzzle().text.trim().replaceAll(" +", " ");
	}

	private void nextLevel() {
		currentLevel++;
		// Running past the last puzzle ends the game instead of showing a level.
		if (currentLevel >= puzzles.size()) {
			gameOver();
			return;
		}
		// The letter pools are refilled from the resources for every level.
		consonants = StringResources.getString(R.string.IDS_CONSONANTS);
		vowels = StringResources.getString(R.string.IDS_VOWELS);
		solutionLetters = StringResources.getString(R.string.IDS_SOLUTION_LETTERS);
		board.reset();
		wheel.reset();
		board.showPuzzle(puzzle().category, puzzle().text);
		// The CodeScrambler records are written only in local games, here and at each call below.
		if (!online())
			CodeScrambler.appendScaledCount(players, puzzle());
		startTurn();
	}

	private void startTurn() {
		// Online, only the player whose turn it is gets the menu and the timer. The other side
		// watches with the timer display cleared.
		if (online()) {
			if (myOnlineTurn()) {
				setGameState(GameMessage.ONLINEGAME_GAME_TURN_MENU, true);
				onlineTimer.start(TURN_SECONDS);
			} else {
				setGameState(GameMessage.ONLINEGAME_GAME_WATCH, true);
				onlineTimer.clearDisplay();
			}
			return;
		}
		CodeScrambler.appendSlotLetter(players, currentPlayer);
		if (players.get(currentPlayer).cpu) {
			setGameState(GameMessage.CPU_TURN_MENU, true);
			// cpuMove checks the state again when it runs, because the state may change during the
			// 1.5 second delay.
			handler.postDelayed(cpuMove, 1500);
		} else
			setGameState(GameMessage.HUMAN_TURN_MENU, true);
	}

	// the turn passes on; online the opponent's "next" hands it back
	private void endTurn() {
		// When it is not this client's turn, the turn is handed back by the opponent's "next"
		// message in replayNext, so nothing is done here.
		if (online()) {
			if (!myOnlineTurn())
				return;
			onlineTimer.stop();
			sendOnlineRequest(JsonBuilder.createNextMessage());
			// Online games have two players, so the turn goes to the other index, 1 - myIndex.
			currentPlayer = 1 - myIndex;
		} else
			currentPlayer = (currentPlayer + 1) % players.size();
		startTurn();
	}

	public void selectConsonant(boolean human, boolean online) {
		// With no consonant left there is nothing to spin for, and the state does not change.
		if (consonants.length() == 0)
			return;
		// Online, the wheel starts spinning without its result; the server's rotateresult message
		// supplies it through wheel.setOnlineResult.
		if (online) {
			setGameState(GameMessage.ONLINEGAME_GAME_TURN_ROTATE, true);
			onlineTimer.stop();
			wheel.startOnlineSpin(false);
			sendOnlineRequest(JsonBuilder.createRotateMessage());
			return;
		}
		setGameState(human ? GameMessage.HUMAN_ROTATE : GameMessage.CPU_ROTATE, true);
		wheel.startSpin(true);
	}

	public void onSpinFinished(boolean animated, boolean watching) {
		// Counts how many times this player landed on each wheel value, then moves on according to
		// who spun.
		final PlayerData player = players.get(currentPlayer);
		WheelView.WheelItem item = wheel.getCurrentItem();
		Integer seen = player.stats.wheelCounts.get(item.value);
		player.stats.wheelCounts.put(item.value, seen == null ? 1 : seen + 1);
		if (!online())
			CodeScrambler.appendItemCode(player, item);
		showMessage(wheelText(!player.cpu, item, player.score), 0, false);
		// The computer picks its consonant one second after the spin. A human gets the consonant
		// menu. Online, the timer restarts for the choice. Any other state is a replayed opponent
		// spin, which is released through replayDone.
		if (gameState == GameMessage.CPU_ROTATE) {
			setGameState(GameMessage.CPU_TURN_RESULT, true);
			handler.postDelayed(new Runnable() {
				public void run() {
					consonantChosen(cpuPick(consonants), false);
				}
			}, 1000);
		} else if (gameState == GameMessage.HUMAN_ROTATE)
			setGameState(GameMessage.HUMAN_TURN_CONSONANT, true);
		else if (gameState == GameMessage.ONLINEGAME_GAME_TURN_ROTATE) {
			setGameState(GameMessage.ONLINEGAME_GAME_TURN_CONSONANT, true);
			onlineTimer.restartTimer();
		} else
			replayDone();
	}

	/**
	 * A multiplier value below 1 is the half item (0.5); any other multiplier is double. With a
	 * score of 0 the zero variants are used, since halving or doubling zero changes nothing.
	 */
	static String wheelText(boolean human, WheelView.WheelItem item, int score) {
		if (item.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER)
			return StringResources.getWheelText(human, item.value);
		if (item.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_SETCONST)
			return StringResources.getRandomString(human ? StringResources.wheelZeroHuman : StringResources.wheelZeroCpu);
		boolean half = item.value < 1;
		if (score == 0)
			return StringResources.getRandomString(half ? (human ? StringResources.wheelZeroHalfHuman : StringResources.wheelZeroHalfCpu) : (human ? StringResources.wheelZeroDoubleHuman : StringResources.wheelZeroDoubleCpu));
		return StringResources.getRandomString(half ? (human ? StringResources.wheelHalfHuman : StringResources.wheelHalfCpu) : (human ? StringResources.wheelDoubleHuman : StringResources.wheelDoubleCpu));
	}

	/**
	 * A hit scores by the wheel item: its value for each letter found, half or double the score,
	 * or the score set to the item's value (zero).
	 */
	static void score(PlayerData player, WheelView.WheelItem item, int count) {
		if (item.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER)
			player.score += (int) item.value * count;
		else if (item.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_MULTI)
			player.score = (int) (player.score * item.value);
		else
			player.score = (int) item.value;
		player.maxScore = Math.max(player.maxScore, player.score);
	}

	public void consonantChosen(String letter, boolean human) {
		// The letter leaves the pool first so it cannot be offered again.
		consonants = consonants.replace(letter, "");
		players.get(currentPlayer).stats.consonantTotal++;
		// While a move is replayed the state is ONLINEGAME_GAME_WATCH, so neither branch applies
		// and the state stays as it is.
		if (gameState == GameMessage.ONLINEGAME_GAME_TURN_CONSONANT) {
			onlineTimer.stop();
			sendOnlineRequest(JsonBuilder.createConsonantMessage(letter));
			setGameState(GameMessage.ONLINEGAME_GAME_TURN_CONSONANT_RESULT, true);
		} else if (gameState == GameMessage.HUMAN_TURN_CONSONANT)
			setGameState(GameMessage.HUMAN_TURN_RESULT_CONSONANT, true);
		// Called after the state change so the board works in the new state.
		board.findLetter(letter);
	}

	public void selectVowel(boolean human) {
		// Below the price the player gets a message with a sound and keeps the turn. With no vowel
		// left, the call does nothing.
		if (players.get(currentPlayer).score < VOWEL_PRICE) {
			showMessage(StringResources.getRandomString(StringResources.noScoreForVowel), 0, true);
			return;
		}
		if (vowels.length() > 0)
			setGameState(online() ? GameMessage.ONLINEGAME_GAME_TURN_VOWEL : GameMessage.HUMAN_TURN_VOWEL, true);
	}

	public void cancelVowel() {
		setGameState(online() ? GameMessage.ONLINEGAME_GAME_TURN_MENU : GameMessage.HUMAN_TURN_MENU, true);
	}

	public void vowelChosen(String letter, boolean human) {
		PlayerData player = players.get(currentPlayer);
		vowels = vowels.replace(letter, "");
		// The price is paid before the letter is revealed, and a vowel hit brings no points of its
		// own.
		player.score -= VOWEL_PRICE;
		player.stats.vowelTotal++;
		if (gameState == GameMessage.ONLINEGAME_GAME_TURN_VOWEL) {
			onlineTimer.stop();
			// The score sent is the score after paying, and the opponent's replay copies it.
			sendOnlineRequest(JsonBuilder.createVowelMessage(letter, player.score));
			setGameState(GameMessage.ONLINEGAME_GAME_TURN_VOWEL_RESULT, true);
		} else if (gameState == GameMessage.HUMAN_TURN_VOWEL)
			setGameState(GameMessage.HUMAN_TURN_RESULT_VOWEL, true);
		else
			updatePlayers();
		if (!online())
			CodeScrambler.appendSlotOToV(players, currentPlayer);
		board.findLetter(letter);
	}

	public void onLetterRevealFinished(String letter, int count) {
		PlayerData player = players.get(currentPlayer);
		if (count == 0)
			solutionLetters = solutionLetters.replace(letter, "_");
		// Vowels are checked against the full vowel resource, not the remaining pool, because the
		// letter has already been removed from it.
		if (StringResources.getString(R.string.IDS_VOWELS).contains(letter)) {
			if (count > 0)
				player.stats.vowelGood++;
			if (!online())
				CodeScrambler.appendLetterOrDigit(player, letter, count, count == 0);
		} else {
			if (count > 0) {
				player.stats.consonantGood++;
				// Only consonant hits score, using the item the wheel stopped on.
				score(player, wheel.getCurrentItem(), count);
				if (!online())
					CodeScrambler.appendNumberAt(players, currentPlayer, player.score);
			}
			if (!online())
				CodeScrambler.appendLetterAndIndex(player, letter, count);
		}
		// A miss ends the turn. A hit that reveals the last unknown letter solves the puzzle. Any
		// other hit gives the same player another turn, unless this client is only watching.
		if (count == 0) {
			showMessage(StringResources.getRandomString(player.cpu ? StringResources.noResultCpu : StringResources.noResultHuman), 0, false);
			endTurn();
		} else if (board.getNotKnownLetterCount() == 0) {
			showMessage(StringResources.getRandomString(StringResources.noWonder), 0, false);
			solved();
		} else if (!online() || myOnlineTurn())
			startTurn();
		else
			updatePlayers();
		// replayDone acts only in the watch state, so for this client's own moves it does nothing.
		replayDone();
	}

	public void selectSolution(boolean human) {
		board.markTips();
		if (!online())
			CodeScrambler.appendSlotWToZ(players, currentPlayer);
		// The board marks the letter cells to fill, and the state offers the solution letters.
		setGameState(online() ? GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_TIP : GameMessage.HUMAN_TURN_SOLUTION_TIP, true);
	}

	public void solutionLetterChosen(String letter, boolean human) {
		board.setCurrentSolutionTip(letter);
	}

	public void cancelSolution() {
		board.clearTips();
		if (!online())
			CodeScrambler.trimLastChar(players);
		showMessage(StringResources.getRandomString(StringResources.solutionCancel), 0, false);
		setGameState(online() ? GameMessage.ONLINEGAME_GAME_TURN_MENU : GameMessage.HUMAN_TURN_MENU, true);
	}

	public void solutionConfirmed(boolean human) {
		checkSolution(board.getCurrentVisiblePuzzle());
	}

	// compares a tip with the puzzle; the opponent's tips arrive here too
	void checkSolution(String tip) {
		PlayerData player = players.get(currentPlayer);
		boolean right = tip.equals(solutionText());
		if (gameState == GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_TIP)
			sendOnlineRequest(JsonBuilder.createSolutionDetailMessage(tip));
		if (!online())
			CodeScrambler.appendRangeLetter(player, board.getNotKnownLetterCount() < 3, player.score >= 5000);
		if (right) {
			showMessage(StringResources.getRandomString(player.cpu ? StringResources.solutionSuccessCpu : StringResources.solutionSuccessHuman), 0, false);
			solved();
		} else {
			board.clearTips();
			showMessage(StringResources.getRandomString(player.cpu ? StringResources.solutionFailCpu : StringResources.solutionFailHuman), 0, false);
			// For a replayed wrong tip, endTurn returns at once, and the opponent's "next" message
			// hands the turn over.
			endTurn();
		}
	}

	private void solved() {
		PlayerData player = players.get(currentPlayer);
		player.stats.solutionCount++;
		if (online()) {
			onlineTimer.stop();
			// Only the solver reports the finish and its score to the server; the watching side
			// switches to its game-over state.
			if (myOnlineTurn()) {
				setGameState(GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_SUCCESS, true);
				sendOnlineRequest(JsonBuilder.createGameFinishedRequest(solutionText(), player.score));
			} else
				setGameState(GameMessage.ONLINEGAME_GAME_WATCH_GAMEOVER, true);
		} else
			setGameState(player.cpu ? GameMessage.CPU_TURN_SOLUTION_SUCCESS : GameMessage.HUMAN_TURN_SOLUTION_SUCCESS, true);
		board.startWinAnimation();
	}

	// the solver starts the next level
	public void onWinAnimationFinished() {
		// An online game has a single puzzle, so the rematch question follows instead of a next
		// level.
		if (online()) {
			setGameState(GameMessage.ONLINEGAME_GAME_FINISHED_RETURN_MAINSCREEN, true);
			askRematch();
		} else
			nextLevel();
	}

	public void selectPass(boolean human) {
		showMessage(StringResources.getRandomString(StringResources.turnOver), 0, false);
		if (!online())
			CodeScrambler.appendSlotLToN(players, currentPlayer);
		endTurn();
	}

	// the computer solves when two thirds are known, buys a vowel now and then, else spins
	private final Runnable cpuMove = new Runnable() {
		public void run() {
			if (gameState != GameMessage.CPU_TURN_MENU)
				return;
			PlayerData player = players.get(currentPlayer);
			int unknown = board.getNotKnownLetterCount();
			boolean canBuy = player.score >= VOWEL_PRICE && vowels.length() > 0;
			if (unknown * 3 <= solutionText().replace(" ", "").length() || (consonants.length() == 0 && !canBuy))
				checkSolution(random.nextInt(3) > 0 ? solutionText() : "");
			else if (canBuy && (consonants.length() == 0 || random.nextInt(3) == 0)) {
				setGameState(GameMessage.CPU_TURN_RESULT, true);
				vowelChosen(cpuPick(vowels), false);
			} else
				selectConsonant(false, false);
		}
	};

	// every other pick is a letter of the puzzle, if one is left
	private String cpuPick(String letters) {
		String hits = "";
		for (char c : letters.toCharArray())
			if (solutionText().indexOf(c) >= 0)
				hits += c;
		String from = hits.length() > 0 && random.nextBoolean() ? hits : letters;
		int i = random.nextInt(from.length());
		return from.substring(i, i + 1);
	}

	private void gameOver() {
		setGameState(GameMessage.GAME_OVER, true);
		GameSaverLoader.clearPreferences(this);
		// The strict comparison keeps the earlier player on a tie of maxScore.
		PlayerData best = players.get(0);
		final ArrayList<PlayerData> humans = new ArrayList<PlayerData>();
		for (PlayerData player : players) {
			if (player.maxScore > best.maxScore)
				best = player;
			if (!player.cpu) {
				humans.add(player);
				// Each human is recorded locally with currentLevel, which at this point equals the
				// number of puzzles.
				highScoreLocal.add(player.name, player.maxScore, new Date(), currentLevel);
			}
		}
		highScoreLocal.save();
		showMessage(String.format(StringResources.getString(R.string.IDS_GAME_OVER), best.name, best.maxScore), 1, true);
		CodeScrambler.appendSymbols(players, false);
		setGameState(GameMessage.UPLOAD_SCORES, true);
		// The global lists are downloaded after the upload whatever the upload's answer was.
		new XmlPostTask(new ResponseListener() {
			public void onResponse(String answer, Exception e) {
				setGameState(GameMessage.DOWNLOAD_SCORES, true);
				downloadScores(humans, -1);
			}
		}, true).execute(XmlCreator.buildUploadScoresRequest(this, humans));
	}

	// fills the global lists, marking the given players' entries; shows list `show` if >= 0
	private void downloadScores(final ArrayList<PlayerData> own, final int show) {
		new XmlPostTask(new ResponseListener() {
			public void onResponse(String answer, Exception e) {
				try {
					JSONObject lists = new JSONObject(answer);
					for (int i = 0; i < GLOBAL_LISTS.length; i++) {
						highScoreGlobal[i] = new HighScoreGlobal(MainActivity.this);
						highScoreGlobal[i].entries = own;
						JSONArray list = lists.getJSONArray(GLOBAL_LISTS[i]);
						for (int j = 0; j < list.length(); j++) {
							JSONObject entry = list.getJSONObject(j);
							highScoreGlobal[i].add(entry.getString("Name"), entry.getInt("Score"), new Date(entry.getLong("Date")), 0);
						}
					}
					if (show >= 0)
						showList(StringResources.getStringArray(R.array.IDSA_HIGHSCORE_LISTS)[show + 1], new HighScoreAdapter(MainActivity.this, highScoreGlobal[show]));
				} catch (Exception ex) {
					showMessage(StringResources.getString(R.string.IDS_DOWNLOAD_FAILED), 0, true);
				}
				if (gameState == GameMessage.DOWNLOAD_SCORES)
					refresh(GameMessage.NO_GAME, false, false);
			}
		}, false).execute(XmlCreator.buildHighScoreRequest(this));
	}

	private void updatePlayers() {
		// Builds one line such as "> Player 1: 300   Player 2: 0", where "> " marks the current
		// player.
		String s = "";
		for (int i = 0; i < players.size(); i++)
			s += (i == currentPlayer ? "> " : "") + players.get(i).name + ": " + players.get(i).score + "   ";
		((TextView) findViewById(R.id.textViewPlayers)).setText(s.trim());
	}

	// ---------------------------------------------------------------- screens of the button bar

	void openScreen(int caption) {
		switch (caption) {
			case R.string.IDS_SETTINGS:
				showSettings();
				break;
			case R.string.IDS_HIGHSCORE:
				// Online, the answer comes back as "gethighscore" and is shown in onOnlineMessage.
				if (online())
					sendOnlineRequest(JsonBuilder.createGetHighScoreRequest(0, 20, settings.getRegionCode()));
				else
					new AlertDialog.Builder(this).setTitle(StringResources.getString(R.string.IDS_HIGHSCORE)).setItems(StringResources.getStringArray(R.array.IDSA_HIGHSCORE_LISTS), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the local list, and item n is global list n - 1,
							// downloaded again before it is shown.
							if (which == 0)
								showList(StringResources.getString(R.string.IDS_HIGHSCORE), new HighScoreAdapter(MainActivity.this, highScoreLocal));
							else
								downloadScores(highScoreGlobal[0] == null ? null : highScoreGlobal[0].entries, which - 1);
						}
					}).show();
				break;
			case R.string.IDS_LEVEL_LIST:
				showList(StringResources.getString(R.string.IDS_LEVEL_LIST), new LevelAdapter(this));
				break;
			case R.string.IDS_STATISTICS:
				StatisticsAdapter statistics = new StatisticsAdapter(this, players);
				statistics.showHeader = online();
				String names = "";
				for (PlayerData player : players)
					names += " / " + player.name;
				// Removes the leading " / ", so " / A / B" becomes "A / B".
				showList(names.substring(3), statistics);
				break;
			case R.string.IDS_ONLINEGAME_PLAYERS:
				showList(StringResources.getString(R.string.IDS_ONLINEGAME_PLAYERS), new OnlinePlayersAdapter(this, onlinePlayers));
				break;
			case R.string.IDS_ONLINEGAME_CHAT:
				final EditText text = new EditText(this);
				text.setHint(StringResources.getString(R.string.IDS_ONLINEGAME_CHAT));
				new AlertDialog.Builder(this).setTitle(StringResources.getString(R.string.IDS_ONLINEGAME_CHAT)).setView(text).setPositiveButton(StringResources.getString(R.string.IDS_ONLINEGAME_SEND), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendOnlineRequest(JsonBuilder.createChatMessage(text.getText().toString()));
						chat.addHighlighted(localUser.name + ": " + text.getText());
					}
				}).show();
				break;
			case R.string.IDS_ONLINEGAME_CHAT_HISTORY:
				new ChatHistoryDialog(this).showHistory(chat, localUser, remoteUser);
				break;
		}
	}

	private void showList(String title, BaseAdapter adapter) {
		new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter, null).show();
	}

	private int regionIndex() {
		// -1 when the stored code is missing; showSettings and the region spinner then use index
		// 0.
		return regionCatalog.getLocalizedNames().indexOf(settings.getRegionCode());
	}

	// one line an option: a click changes it (a region opens its dialog) and shows the list again
	void showSettings() {
		String yes = StringResources.getString(R.string.IDS_YES);
		String no = StringResources.getString(R.string.IDS_NO);
		String[] labels = StringResources.getStringArray(R.array.IDSA_SETTINGS);
		// values is parallel to the IDSA_SETTINGS labels; index 10 is the region name.
		String[] values = { settings.isMute() ? yes : no, settings.isSound() ? yes : no, settings.isMusicOn() ? yes : no, "" + settings.getMusicVolume(), "" + settings.getMusicSong(), settings.isSpeech() ? yes : no, settings.isRandomWheel() ? yes : no, "" + settings.getSkin(), settings.isQuickSpin() ? yes : no, settings.isOnlineChat() ? yes : no, regionCatalog.getGuiNames().get(Math.max(regionIndex(), 0)) };
		for (int i = 0; i < labels.length; i++)
			labels[i] += ": " + values[i];
		new AlertDialog.Builder(this).setTitle(StringResources.getString(R.string.IDS_SETTINGS)).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changeSetting(which);
				// Every option except the region reopens the list at once; the region opens its
				// own dialog instead.
				if (which < 10)
					showSettings();
			}
		}).show();
	}

	private void changeSetting(int which) {
		switch (which) {
			case 0: settings.setMute(!settings.isMute()); break;
			case 1: settings.setSound(!settings.isSound()); break;
			case 2: settings.setMusic(!settings.isMusicOn()); break;
			// The volume cycles 0 to 9 (9 wraps to 0), the song cycles 0 to 2, and the skin wraps
			// at the number of skin backgrounds.
			case 3: settings.setMusicVolume((settings.getMusicVolume() + 1) % 10); break;
			case 4: settings.setMusicSong((settings.getMusicSong() + 1) % 3); break;
			case 5: settings.setSpeech(!settings.isSpeech()); reminder.scheduleDefault(); break;
			case 6: settings.setRandomWheel(!settings.isRandomWheel()); break;
			case 7:
				settings.setSkin((settings.getSkin() + 1) % StringResources.getSkinBackgrounds().size());
				showSkinBackground();
				board.setTheme(settings.getSkin());
				wheel.setTheme(settings.getSkin());
				menuButtons.buildMenuButtons();
				break;
			case 8: settings.setQuickSpin(!settings.isQuickSpin()); break;
			// The button bar shows the chat buttons only while online chat is on, so it is
			// rebuilt.
			case 9: settings.setOnlineChat(!settings.isOnlineChat()); buttonBar.refresh(); break;
			default:
				Spinner spinner = new Spinner(this);
				spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, regionCatalog.getGuiNames()));
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(StringResources.getStringArray(R.array.IDSA_SETTINGS)[10]).setView(spinner).create();
				// the spinner reports its first selection when laid out
				ignoreNextSelection = true;
				spinner.setSelection(Math.max(regionIndex(), 0));
				spinner.setOnItemSelectedListener(new RegionSpinnerListener(this, dialog, spinner));
				dialog.show();
		}
	}

	// ---------------------------------------------------------------- online

	private void connectOnline() {
		// The connection runs on its own thread. Each line read is one JSON message, posted to the
		// UI thread in the order received.
		refresh(GameMessage.ONLINEGAME_CONNECTING, true, true);
		new Thread() {
			public void run() {
				try {
					// The host and port come from a system property when it is set, else from the
					// default; the value must have the form host:port.
					String[] server = System.getProperty("online.server", "game.service.example:4510").split(":");
					Socket s = new Socket(server[0], Integer.parseInt(server[1]));
					out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
					// socket is still null if the connection failed, which the catch uses to tell
					// a failed connect from a dropped connection.
					socket = s;
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// A line that is not valid JSON throws, which ends the connection like a read
					// error.
					for (String line; (line = in.readLine()) != null; ) {
						final JSONObject message = new JSONObject(line);
						runOnUiThread(new Runnable() {
							public void run() {
								onOnlineMessage(message);
							}
						});
					}
				} catch (Exception e) {
					Log.e("MainActivity", "Online: " + e);
					if (socket == null)
						showToast(StringResources.getString(R.string.IDS_ONLINEGAME_NO_CONNECTION), Toast.LENGTH_LONG);
				}
				// Once the stream ends or fails, the fields are cleared so later requests are
				// dropped, and the screen returns to NO_GAME.
				socket = null;
				out = null;
				runOnUiThread(new RefreshRunner(MainActivity.this, GameMessage.NO_GAME, false));
			}
		}.start();
	}

	private void closeOnline() {
		// Closing the socket makes the reader's readLine end, and the reader thread then does the
		// cleanup.
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			Log.e("MainActivity", "Close: " + e);
		}
	}

	public void sendOnlineRequest(final String request) {
		// Requests run one after another on the sender thread. A request is dropped if no
		// connection is open when it runs. The writer flushes on each println.
		sender.execute(new Runnable() {
			public void run() {
				if (out != null)
					out.println(request);
			}
		});
	}

	public void setOnlineEmail(String email) {
		onlineEmail = email;
	}

	// an empty password (a profile update that keeps it) leaves the known one
	public void setOnlinePassword(String password) {
		if (password.length() > 0)
			onlinePassword = password;
	}

	public void setOnlineName(String name) {
		onlineName = name;
	}

	public void setOnlineIcon(int icon) {
		onlineIcon = icon;
	}

	private GameMessage onlineMainState() {
		return localUser.guest ? GameMessage.ONLINEGAME_MAIN : GameMessage.ONLINEGAME_MAIN_LOGGEDIN;
	}

	/**
	 * Queued opponent moves and the replay flag are dropped so no move of the ended game is
	 * replayed later.
	 */
	private void backToOnlineMain() {
		onlineTimer.stop();
		onlineTimer.clearDisplay();
		wheel.reset();
		opponentMoves.clear();
		replaying = false;
		refresh(onlineMainState(), false, false);
	}

	private void login() {
		// Shown with a progress dialog that dismissActiveDialog closes when the login answer
		// arrives.
		setGameState(GameMessage.ONLINEGAME_LOGIN_INPROGRESS, false);
		ProgressDialog progress = createProgressDialog(StringResources.getString(R.string.IDS_PLEASE_WAIT), StringResources.getString(R.string.IDS_ONLINEGAME_LOGIN) + "...");
		setActiveDialog(progress);
		progress.show();
		sendOnlineRequest(JsonBuilder.createLoginRequest(onlineEmail, onlinePassword, settings.getRegionCode()));
	}

	public void showLogin() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText email = new EditText(this);
		email.setHint(StringResources.getString(R.string.IDS_ONLINEGAME_EMAIL_HINT));
		form.addView(email);
		final EditText password = new EditText(this);
		password.setHint(StringResources.getString(R.string.IDS_ONLINEGAME_PWD_HINT));
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(password);
		new AlertDialog.Builder(this).setTitle(StringResources.getString(R.string.IDS_ONLINEGAME_LOGIN)).setView(form).setPositiveButton(StringResources.getString(R.string.IDS_ONLINEGAME_LOGIN), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setOnlineEmail(email.getText().toString().trim());
				// Only the hex MD5 of the trimmed password is stored and sent.
				setOnlinePassword(ResourceUtils.md5Hex(password.getText().toString().trim()));
				login();
			}
		}).setNeutralButton(StringResources.getString(R.string.IDS_ONLINEGAME_REGISTER), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				registerDialog = new OnlineRegisterDialog(MainActivity.this, true);
				registerDialog.setupViews();
			}
		}).setNegativeButton(StringResources.getString(R.string.IDS_ONLINEGAME_FORGOT_PWD), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendOnlineRequest(JsonBuilder.createForgotPasswordRequest(email.getText().toString().trim(), StringResources.getString(R.string.IDS_ONLINEGAME_FORGOT_PWD_SUBJECT), StringResources.getString(R.string.IDS_ONLINEGAME_FORGOT_PWD_BODY)));
			}
		}).show();
	}

	public void showProfile() {
		String[] items = { StringResources.getString(R.string.IDS_STATISTICS), StringResources.getString(R.string.IDS_ONLINEGAME_UPDATE), StringResources.getString(R.string.IDS_ONLINEGAME_LOGOUT), StringResources.getString(R.string.IDS_ONLINEGAME_UNREGISTER) };
		new AlertDialog.Builder(this).setTitle(localUser.name).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 shows statistics, item 1 opens the profile form, item 2 logs out and item
				// 3 unregisters.
				if (which == 0)
					showPlayerProfile(localUser.name);
				else if (which == 1) {
					registerDialog = new OnlineRegisterDialog(MainActivity.this, false);
					registerDialog.setProfile(localUser);
					registerDialog.setupViews();
				} else
					sendOnlineRequest(which == 2 ? JsonBuilder.createLogoutRequest() : JsonBuilder.createUnregisterRequest());
			}
		}).show();
	}

	public void showPlayerProfile(String name) {
		sendOnlineRequest(JsonBuilder.createGetUserStatRequest(name));
	}

	public void startOnlineGame(boolean publicGame) {
		setGameState(GameMessage.ONLINEGAME_STARTGAME_INPROGRESS, true);
		// The request carries the negation of publicGame, the client version and the region code.
		sendOnlineRequest(JsonBuilder.createGameStartRequest(CLIENT_VERSION, !publicGame, settings.getRegionCode()));
	}

	private void askRematch() {
		// The dialog cannot be cancelled. Each button checks that the state is still the finished
		// state, since a server message may have moved it on in the meantime.
		new AlertDialog.Builder(this).setMessage(String.format(StringResources.getString(R.string.IDS_ONLINEGAME_REMATCH), remoteUser.name)).setCancelable(false).setPositiveButton(StringResources.getString(R.string.IDS_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (gameState != GameMessage.ONLINEGAME_GAME_FINISHED_RETURN_MAINSCREEN)
					return;
				setGameState(GameMessage.ONLINEGAME_GAME_REMATCH_WAITING, true);
				sendOnlineRequest(JsonBuilder.createRematchRequest());
			}
		}).setNegativeButton(StringResources.getString(R.string.IDS_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (gameState != GameMessage.ONLINEGAME_GAME_FINISHED_RETURN_MAINSCREEN)
					return;
				sendOnlineRequest(JsonBuilder.createGameTerminateRequest(players.get(myIndex).score));
				backToOnlineMain();
			}
		}).show();
	}

	public void onTimerFinished() {
		// Acts only on this client's turn and in states whose code is not above
		// ONLINEGAME_GAME_TURN_SOLUTION_TIP, which relies on the order of the codes.
		if (!myOnlineTurn() || gameState.getCode() > GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_TIP.getCode())
			return;
		showMessage(StringResources.getRandomString(StringResources.timeOut), 0, true);
		board.clearTips();
		endTurn();
	}

	public void onTimerWarning() {
		SoundPlayer.playSound(10, 1.0);
	}

	// answers and pushes of the game server, on the UI thread
	void onOnlineMessage(JSONObject message) {
		String response = message.optString("Response");
		boolean ok = message.optInt("Result", 9) == 0;
		JSONObject param = message.optJSONObject("Param");
		if (param == null)
			param = new JSONObject();
		switch (response) {
			case "connect":
				localUser = OnlineUser.fromJsonGuest(param, this);
				// Stored credentials log in again at once, for example after reconnecting.
				if (onlineEmail.length() > 0 && onlinePassword.length() > 0)
					login();
				else
					refresh(GameMessage.ONLINEGAME_MAIN, false, false);
				break;
			case "login":
			case "register":
			case "updateprofile":
				dismissActiveDialog();
				// On failure the user stays as before and only a toast is shown; the state is
				// still set to the online main state.
				if (!ok) {
					showToast(StringResources.getString(response.equals("login") ? R.string.IDS_ONLINEGAME_LOGIN_FAILED : R.string.IDS_ONLINEGAME_REFUSED), Toast.LENGTH_LONG);
				} else {
					if (registerDialog != null)
						registerDialog.dismiss();
					registerDialog = null;
					// A profile update copies the values given to the setters, while login and
					// register take the user from the server's parameters.
					if (response.equals("updateprofile")) {
						localUser.email = onlineEmail;
						localUser.name = onlineName;
						localUser.icon = onlineIcon;
					} else {
						localUser = OnlineUser.fromJsonConnect(param);
						showMessage(StringResources.getRandomString(StringResources.loginWelcome), 0, false);
					}
				}
				setGameState(onlineMainState(), true);
				break;
			case "logout":
			case "unregister":
				if (ok) {
					localUser = OnlineUser.fromJsonNamed(param);
					// The credentials are cleared so the next connect does not log in
					// automatically.
					onlineEmail = "";
					onlinePassword = "";
					showMessage(StringResources.getRandomString(StringResources.logoutWelcome), 0, false);
					setGameState(onlineMainState(), true);
				}
				break;
			case "forgotpassword":
				showToast(StringResources.getString(ok ? R.string.IDS_ONLINEGAME_FORGOT_PWD_SENT : R.string.IDS_ONLINEGAME_REFUSED), Toast.LENGTH_LONG);
				break;
			case "players":
				onlinePlayers = param.optJSONArray("Players");
				break;
			case "gethighscore":
				OnlineHighScoreAdapter scores = new OnlineHighScoreAdapter(this);
				JSONArray list = param.optJSONArray("List");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject entry = list.optJSONObject(i);
					scores.getEntries().add(scores.new HighScoreEntry(entry.optString("Name"), entry.optInt("Score"), entry.optInt("Played"), entry.optInt("Position")));
				}
				// Marks this user's own entry in the list.
				scores.selectEntry(localUser);
				showList(StringResources.getRandomString(StringResources.highscoreTitle), scores);
				break;
			case "getuserstat":
				if (ok) {
					OnlineUser user = OnlineUser.fromJsonFull(param, this);
					Dialog dialog = new Dialog(this);
					dialog.setTitle(user.name);
					dialog.setContentView(R.layout.dialog_online_profile);
					new ProfileStatDialog(this, dialog, user.stat).populate();
					dialog.show();
				}
				break;
			case "gamestart":
			case "gamerestart":
				if (ok) {
					setGameState(response.equals("gamestart") ? GameMessage.ONLINEGAME_STARTGAME_WAITING : GameMessage.ONLINEGAME_GAME_REMATCH_WAITING, true);
					showMessage(StringResources.getString(R.string.IDS_ONLINEGAME_WAITING), 0, false);
				} else {
					showToast(StringResources.getString(R.string.IDS_ONLINEGAME_REFUSED), Toast.LENGTH_LONG);
					backToOnlineMain();
				}
				break;
			case "gamestarted":
				startOnlineRound(param);
				break;
			case "gamemessage":
				// Chat lines are shown only while chat is on. Any other game message is an
				// opponent move and is queued for replay.
				if (param.optString("message").equals("chat")) {
					if (settings.isOnlineChat()) {
						String text = remoteUser.name + ": " + param.optJSONObject("detail").optString("text");
						chat.addPlain(text);
						showMessage(text, 1, true);
					}
				} else {
					opponentMoves.add(param);
					replayNext();
				}
				break;
			case "rotateresult":
				// The result goes to the wheel if it is already spinning, whether for this
				// client's spin or a replay; otherwise it waits for the replay to start the spin.
				if (wheel.isSpinning())
					wheel.setOnlineResult(param.optString("result"));
				else
					pendingRotateResult = param.optString("result");
				break;
			// This is the answer to this client's own kill request while waiting for an opponent.
			case "gamekill":
				backToOnlineMain();
				break;
			case "gameaborted":
			case "gameterminated":
			case "gamekilled":
				showMessage(StringResources.getString(response.equals("gameaborted") ? R.string.IDS_ONLINEGAME_ABORTED : response.equals("gameterminated") ? R.string.IDS_ONLINEGAME_TERMINATED : R.string.IDS_ONLINEGAME_KILLED), 0, true);
				backToOnlineMain();
				break;
		}
	}

	/**
	 * "You" gives this client's index and "Turn" who starts. Server statistics replace the default
	 * ones when present. remoteUser is the other of the two players. The single puzzle is started
	 * from currentLevel -1 through nextLevel.
	 */
	private void startOnlineRound(JSONObject param) {
		JSONArray list = param.optJSONArray("Players");
		myIndex = param.optInt("You");
		currentPlayer = param.optInt("Turn");
		players = new ArrayList<PlayerData>();
		for (int i = 0; i < list.length(); i++) {
			PlayerData player = new PlayerData(OnlineUser.fromJsonFull(list.optJSONObject(i), this));
			if (player.user.stat != null)
				player.stats = player.user.stat;
			players.add(player);
		}
		remoteUser = players.get(1 - myIndex).user;
		puzzles = new ArrayList<Puzzle>();
		puzzles.add(Puzzle.fromJson(param.optJSONObject("Puzzle")));
		currentLevel = -1;
		opponentMoves.clear();
		replaying = false;
		refresh(GameMessage.ONLINEGAME_GAME_START, true, true);
		nextLevel();
	}

	// replays the opponent's moves one at a time on the board and the wheel
	private void replayNext() {
		while (!replaying && !opponentMoves.isEmpty()) {
			JSONObject move = opponentMoves.poll();
			JSONObject detail = move.optJSONObject("detail");
			switch (move.optString("message")) {
				case "rotate":
					replaying = true;
					wheel.startOnlineSpin(true);
					// A result that came before this spin started is applied now.
					if (pendingRotateResult != null)
						wheel.setOnlineResult(pendingRotateResult);
					pendingRotateResult = null;
					break;
				case "consonant":
					replaying = true;
					consonantChosen(detail.optString("letter"), false);
					break;
				case "vowel":
					replaying = true;
					vowelChosen(detail.optString("letter"), false);
					// The sender's score after paying replaces the one computed here.
					players.get(currentPlayer).score = detail.optInt("score");
					updatePlayers();
					break;
				case "gamedetail":
					checkSolution(detail.optString("solution"));
					break;
				case "next":
					// The opponent's "next" hands the turn to this client, and startTurn gives it
					// the menu and the timer.
					currentPlayer = myIndex;
					startTurn();
					break;
			}
		}
	}

	/**
	 * Called when the wheel or board finishes showing a move. It acts only while watching; a move
	 * that solves the puzzle moves the state on, so nothing is replayed after it.
	 */
	private void replayDone() {
		if (gameState == GameMessage.ONLINEGAME_GAME_WATCH) {
			replaying = false;
			replayNext();
		}
	}
}
