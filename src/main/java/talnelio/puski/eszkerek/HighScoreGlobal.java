/*
 * Keeps a global high-score table in memory as a list of name, score and date rows that add
 * appends to, and serves them by index through the HighScoreList interface. Reads with an index
 * outside the list log an error and return placeholder text instead of throwing. isRecorded
 * matches a row's name and score against the separate entries list of PlayerData.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Központi toplista elemei
public class HighScoreGlobal implements HighScoreList {

    /**
     * PlayerData rows that isRecorded compares against; while this is null, isRecorded returns
     * false.
     */
    public ArrayList<PlayerData> entries = null;


    public HighScoreGlobal(Activity parent) {
        items = new ArrayList<>(50);
    }


    final class GlobalEntry {
        String name;
        int score;
        Date date;
    }


    ArrayList<GlobalEntry> items = null;


    public boolean hasEntries() {
        return false;
    }


    public int getCount() {
        return items != null ? items.size() : 0;
    }


    public String getName(int index) {
        if (items != null && index >= 0 && index < items.size())
            return items.get(index).name;
        else {
            Log.e("HighScoreGlobal", "GetName( " + Integer.toString(index) + " ) is INCORRECT");
            return "???";
        }
    }


    public String getDate(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            // A new formatter is built on each call from the pattern held in the string resources.
            SimpleDateFormat f = new SimpleDateFormat(StringResources.getString(R.string.IDS_REGION_DATE_FORMAT));
            return f.format(items.get(index).date);
        }
        else {
            Log.e("HighScoreGlobal", "GetDate( " + Integer.toString(index) + " ) is INCORRECT");
            return "";
        }
    }


    public String getScore(int index) {
        if (items != null && index >= 0 && index < items.size())
            return Integer.toString(items.get(index).score);
        else {
            Log.e("HighScoreGlobal", "GetScore( " + Integer.toString(index) + " ) is INCORRECT");
            return "0";
        }
    }


    public void clear()
    {
        Log.e("HighScoreGlobal", "Clear is NOT supported!");
    }


    /**
     * Appends at the end with no ordering or size limit; level is accepted but not stored.
     */
    public void add(String name, int score, Date date, int level) {
        GlobalEntry e = new GlobalEntry();
        e.name = name;
        e.score = score;
        e.date = date;
        items.add(e);
    }


    /**
     * True when some entry has the same name and a maxScore equal to this row's score, e.g. a row
     * with score 120 matches an entry of equal name with maxScore 120. An out-of-range position
     * reads as name "???" and score "0".
     */
    public boolean isRecorded(int position) {
        if (entries != null)
            for (PlayerData d : entries)
                if (this.getName(position).compareTo(d.name) == 0)
                    if (Integer.parseInt(this.getScore(position)) == d.maxScore)
                        return true;
        return false;
    }
}
