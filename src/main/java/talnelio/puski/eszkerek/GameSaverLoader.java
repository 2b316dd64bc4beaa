/*
 * Persists one game in progress as a single string in the activity's private preferences and reads
 * it back. save serializes each puzzle, each player and the two current indices with Java
 * serialization and Base64-encodes each one. It joins items with '?' inside a section and '^'
 * between the four sections, encrypts the whole with AesHelper and stores it under one preference
 * key. load reverses those steps into the public fields. The static helpers test for or remove
 * that same key, and getPreferences is scoped to the Activity class, so every call must use the
 * same one.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class GameSaverLoader {
	// serialization helpers
	private Object fromBase64(String s) throws IOException, ClassNotFoundException {
		try {
			byte [] data = Base64.decode(s, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o  = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			Log.e("GameSaverLoader", "FromBase64String(" + "stored" + ") : " + e.toString());
			throw e;
		}
	}

	/**
	 * Returns null for a null argument or when serialization fails, so callers get no exception
	 * from here.
	 */
	private String toBase64(Serializable o) {
		if ( o == null ) return null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.close();
			// The Base64 alphabet contains neither '?' nor '^', so the separators that save puts
			// between encoded items cannot appear inside them.
			return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("GameSaverLoader", "AsString failed: " + e.toString());
		}
		return null;
	}
	
	public static boolean clearPreferences(Activity act) {
		try {
			SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
			settings.edit().remove("AdMob").commit();
			return true;
		} catch (Exception e) {
			Log.e("GameSaverLoader", "  Clear failed: ~" + e.toString() + "~ / " + e.getStackTrace());
		}
		return false;
	}
	
	public static boolean hasSavedGame(Activity act) {
		SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
		// Only tests that the key exists; it does not check that the stored text can be decrypted
		// or parsed.
		return settings.contains("AdMob");
	}
	
	private Activity activity = null;
	public ArrayList<Puzzle> puzzles = null;
	public ArrayList<PlayerData> players = null;
	public int currentPlayer = -1;
	public int currentLevel = -1;

	public GameSaverLoader(Activity act) {
		activity = act;
	}

	public boolean clear() {
		return clearPreferences(activity);
	}
	
	public boolean save(ArrayList<Puzzle> puzzles, ArrayList<PlayerData> plrs, int curPlr, int curLev) {
		try {
			Log.i("GameSaverLoader", "Save");
			String s = "";
			// Write puzzles
			int i = 0;
			for(Puzzle p : puzzles) {
				// Levels up to and including curLev are stored as placeholder puzzles built from
				// the index, so only unplayed puzzles keep their content. For example, with five
				// puzzles and curLev 1, entries 0 and 1 are placeholders and entries 2 to 4 are
				// real.
				if ( i <= curLev ) { s += toBase64(new Puzzle(0, Integer.toString(i), Integer.toString(i))); }
				else { s += toBase64(p); }
				s += "?";
				i++;
			}
			if ( s.endsWith("?") ) { s = s.substring(0, s.length() - 1); }
			s += "^";
			// Write players
			for(PlayerData p : plrs) {
				s += toBase64(p);
				s += "?";
				Log.i("GameSaverLoader", "   " + p.name + " / " + p.active + " / " + p.score + " / " + p.maxScore + " / " + p.extra);
			}
			if ( s.endsWith("?") ) { s = s.substring(0, s.length() - 1); }
			s += "^";
			// Write level
			s += toBase64(Integer.valueOf(curLev));
			s += "^";
			// Write current player
			s += toBase64(Integer.valueOf(curPlr));
			final int rkey = 4;
			String key = ("HAU".toLowerCase().replace("u", "zu") + Integer.valueOf(rkey).toString() + "V" + Integer.valueOf(9).toString());
			key = "AsR" + key;
			String encr = "";
			// Each pass derives a key by putting the pass number in place of the rkey digit. Only
			// the result of the pass where j equals rkey replaces s, so the stored text is
			// encrypted once with that key, and load must derive it the same way.
			for(int j=0; j < 9; j++) {
				String k = key.replace("" + rkey, Integer.toString(j)) + ("CmB" + Integer.valueOf(5).toString() + "Xr");
				encr = AesHelper.encrypt(s, k);
				if ( j == rkey ) { s = encr; }
			}
			SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
			// The result of commit is not checked; true is returned once the write was attempted
			// without an exception.
			settings.edit().putString("AdMob", s).commit();
			return true;
		} catch (Exception e) {
			Log.e("GameSaverLoader", "  Save failed: ~" + e.toString() + "~ / " + e.getStackTrace());
		}
		return false;
	}

	public boolean load() {
		try {
			Log.i("GameSaverLoader", "Load");
			SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
			String src = settings.getString("AdMob", null);
			final int rkey = 4;
			String key = ("HAU".toLowerCase().replace("u", "zu") + Integer.valueOf(rkey).toString() + "V" + Integer.valueOf(9).toString());
			key = "AsR" + key;
			String s = "";
			// Mirrors the key derivation in save; only the pass with j equal to rkey supplies the
			// decrypted text.
			for(int j=0; j < 9; j++) {
				String k = key.replace("" + rkey, Integer.toString(j)) + ("CmB" + Integer.valueOf(5).toString() + "Xr");
				String decr = AesHelper.decrypt(src, k);
				if ( j == rkey ) { s = decr; }
			}
			// Sections must come in the order save writes them: puzzles, players, level, current
			// player. A missing section makes nextToken throw, and load returns false.
			StringTokenizer st = new StringTokenizer(s, "^", false);
			String puzzleData = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(puzzleData, "?", false);
			// The public fields are replaced as parsing proceeds, so after a failed load they may
			// hold partial data from this call.
			puzzles = new ArrayList<Puzzle>(13);
			while(st2.hasMoreTokens()) {
				puzzles.add((Puzzle)fromBase64(st2.nextToken()));
			}
			String playerData = st.nextToken();
			st2 = new StringTokenizer(playerData, "?", false);
			players = new ArrayList<PlayerData>(2);
			while(st2.hasMoreTokens()) {
				players.add((PlayerData)fromBase64(st2.nextToken()));
			}
			String levelData = st.nextToken();
			currentLevel = (Integer)fromBase64(levelData);
			playerData = st.nextToken();
			currentPlayer = (Integer)fromBase64(playerData);
			// done
			Log.i("GameSaverLoader", "   ----------");
			for(Puzzle p : puzzles) {
				Log.i("GameSaverLoader", "   " + p.category + " / " + p.text + " / " + p.level);
			}
			for(PlayerData p : players) {
				Log.i("GameSaverLoader", "   " + p.name + " / " + p.active + " / " + p.score + " / " + p.maxScore + " / " + p.extra);
			}
			Log.i("GameSaverLoader", "   CurrentLevel = " + currentLevel);
			Log.i("GameSaverLoader", "   CurrentPlayer = " + currentPlayer);
			Log.i("GameSaverLoader", "   ----------");
			return true;
		} catch (Exception e) {
			Log.e("GameSaverLoader", "  Load failed: ~" + e.toString() + "~ / " + e.getStackTrace());
		}
		return false;
	}
}
