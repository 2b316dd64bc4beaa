/*
 * A puzzle entry whose category is uppercased and whose text is uppercased with punctuation
 * removed, built directly or from a JSON object.
 */
package talnelio.puski.eszkerek;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Puzzle implements Serializable {
	public String category = "";
	public int level = 0;
	public String text = "";

	public Puzzle(int level, String category, String text) {
		this.level = level;
		this.category = category.toUpperCase();
		// For example, "Hello, world!" becomes "HELLO WORLD". The double-space replace runs only
		// once, so a run of three spaces still leaves two.
		this.text = text.toUpperCase().replace(",", "").replace("!", "").replace("?", "").replace(".", "").replace("  ", " ").replace(";", "");
	}

	/**
	 * Returns null after logging when Category or Text is missing; the level is always 0.
	 */
	public static Puzzle fromJson(JSONObject object) {
		Puzzle puzzle = null;
		try {
			puzzle = new Puzzle(0, object.getString("Category"), object.getString("Text"));
		} catch (Exception e) {
			Log.i("FromJSONPuzzle", "!!!!!!!!!!! " + e.toString());
		}
		return puzzle;
	}
}
