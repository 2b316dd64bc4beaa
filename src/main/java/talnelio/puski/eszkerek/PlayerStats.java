/*
 * Holds a player's online statistics (score, play and win counts, best winning score, ranking
 * position, and last play and win times) and parses them from JSON in fromJson. Dates are read as
 * UTC text and shown by the two getters in the device's default time zone, using the date format
 * from string resources. The per-play counters and wheelCounts are not filled by fromJson.
 */
package talnelio.puski.eszkerek;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

// ---------------------------------
public class PlayerStats implements Serializable {
	int									score					= 0;
	int									playCount			= 0;
	int									winCount			= 0;
	int									maxWinScore		= 0;
	/**
	 * Null when the date was missing or could not be parsed; the text getters then show "-".
	 */
	Date								lastPlayed		= null;
	Date								lastWin				= null;
	int									playerPosition		= 0;
	// counted during play: successful solutions, letters tried and found, wheel items by value
	int									solutionCount		= 0;
	int									consonantTotal		= 0;
	int									consonantGood		= 0;
	int									vowelTotal			= 0;
	int									vowelGood			= 0;
	HashMap<Double, Integer>			wheelCounts			= new HashMap<Double, Integer>();
	
	public String getLastPlayedText() {
		if(lastPlayed==null)
			return "-";
		// The pattern comes from the region's date-format string; a Date is an instant, so
		// formatting in the default zone shows the UTC-parsed time as local time.
		SimpleDateFormat sdf = new SimpleDateFormat(StringResources.getString(R.string.IDS_REGION_DATE_FORMAT));
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(lastPlayed);
	}
	
	public String getLastWinText() {
		if(lastWin==null)
			return "-";
		SimpleDateFormat sdf = new SimpleDateFormat(StringResources.getString(R.string.IDS_REGION_DATE_FORMAT));
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(lastWin);
	}
	

	// ---------------------------------
	public static PlayerStats fromJson(JSONObject src) {
		PlayerStats ret = null;
		
		try {
			ret = new PlayerStats();
			// These four keys are required: if any is missing the outer catch drops the whole
			// result and returns null.
			ret.score = src.getInt("Score");
			ret.playCount = src.getInt("PlayCount");
			ret.winCount = src.getInt("WinCount");
			ret.maxWinScore = src.getInt("MaxWinScore");
			// Optional: a missing key or any value below 1 is stored as 0, e.g. -3 becomes 0 while
			// 7 stays 7.
			ret.playerPosition = src.optInt("PlayerPosition",0);
			if( ret.playerPosition<1 ) ret.playerPosition=0;
			
			// Dates are read as UTC in the form year.month.day. followed by 24-hour time.
			SimpleDateFormat  sdf=new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A missing date gives "", which makes parse throw; the inner catch leaves the field
			// null without failing the whole parse.
			String ls = src.optString("LastPlayedDate", "");
			try {
				ret.lastPlayed = sdf.parse(ls);
			} catch(Exception e) {
				Log.i("LastPlayedDate parse","!!!!!!!!!!! "+e.toString());
			}
			ls = src.optString("LastWinDate", "");
			try {
				ret.lastWin = sdf.parse(ls);
			} catch(Exception e) {
				Log.i("LastWinDate parse","!!!!!!!!!!! "+e.toString());
			}
		} catch(Exception e) {
			Log.i("FromJSONConnectParam", "!!!!!!!!!!! " + e.toString());
			ret = null;
		}
		return ret;
	}
}
