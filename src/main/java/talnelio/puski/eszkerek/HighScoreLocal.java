/*
 * Keeps the device's local top-ten scores, highest first, and stores them in the activity's
 * private preferences under the key "HSL". The constructor splits that string on commas and turns
 * each token back into a HighScoreLocalItem through Base64 and Java serialization; save does the
 * reverse. add inserts and trims in memory only, so a change is kept only once save is called,
 * while clear removes the stored key at once.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

// Helyi toplista legjobb pontszamai
public class HighScoreLocal implements HighScoreList {

    /**
     * Sorted by score, highest first; add keeps it at most ten rows.
     */
    public ArrayList<HighScoreLocalItem> items = null;
    Activity activity = null;


    public HighScoreLocal(Activity parent) {

        activity = parent;
        items = new ArrayList<>(10);

        if (activity.getPreferences(Activity.MODE_PRIVATE).contains("HSL")) {
            String hsl = activity.getPreferences(Activity.MODE_PRIVATE).getString("HSL", null);
            Log.i("HighScoreLocalItem", "Load = ~" + (hsl == null ? "NULL" : hsl) + "~");
            if (hsl != null) {
                // Each saved item is one Base64 token ending in a comma; StringTokenizer skips the
                // empty piece after the last comma.
                StringTokenizer st = new StringTokenizer(hsl, ",");
                while (st.hasMoreTokens()) {
                    HighScoreLocalItem t = deserialize(st.nextToken());
                    // Tokens that fail to decode come back null and are skipped, so the other
                    // entries still load.
                    if (t != null) {
                        t.describe();
                        items.add(t);
                    }
                }
            }
        }
    }


    public String getDate(int index) {
        if (index >= 0 && index < items.size()) {
            SimpleDateFormat f = new SimpleDateFormat(StringResources.getString(R.string.IDS_REGION_DATE_FORMAT));
            return f.format(items.get(index).date);
        }
        else
            return "";
    }


    /**
     * Returns null for a null item or when writing fails; save leaves such items out.
     */
    String serialize(HighScoreLocalItem o) {
        if (o == null)
            return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            oos.close();
            return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        }
        catch (Exception e) {
            Log.e("HighScoreLocalItem", "HighScoreLocalItemToString failed: " + e.toString());
            return null;
        }
    }


    /**
     * Any failure, including bad Base64 or a stored object of another class, is logged and gives
     * null.
     */
    HighScoreLocalItem deserialize(String s) {
        try {
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();
            return (HighScoreLocalItem)o;
        }
        catch (Exception e) {
            Log.e("HighScoreLocal", "HighScoreLocalItemFromString(stored) : " + e.toString());
            return null;
        }
    }


    public boolean hasEntries() {
        return items.size() != 0;
    }


    public boolean add(String name, int score, Date date, int level) {
        // Relies on the list being sorted: a score must beat the tenth row, so a tie with it is
        // rejected.
        if (items.size() < 10 || items.get(9).score < score) {

            HighScoreLocalItem t = new HighScoreLocalItem();
            t.name = name;
            t.score = score;
            t.date = date;
            t.level = level;
            // Order by value
            int i = 0;
            // i counts leading rows with a score at least as high, so equal scores keep their
            // earlier order: with 100, 80, 80, 50 a new 80 goes to index 3, before 50.
            for (HighScoreLocalItem item : items)
                if (item.score < score)
                    break;
                else
                    ++i;
            if (i == items.size())
                items.add(t);
            else
                items.add(i, t);
            while (items.size() > 10)
                items.remove(items.size() - 1);
            return true;
        }
        else
            return false;
    }


    public int getCount() {
        // Returns 10 for an empty list and one more than the row count otherwise, e.g. 3 rows give
        // 4; indexes past the rows read as an empty name and score "0".
        return items.size() == 0 ? 10 : items.size() + 1;
    }


    public String getName(int index) {
        if (index >= 0 && index < items.size())
            return items.get(index).name;
        else
            return "";
    }


    public String getScore(int index) {
        if (index >= 0 && index < items.size())
            return Integer.toString(items.get(index).score);
        else
            return "0";
    }



    public void clear() {
        activity.getPreferences(Activity.MODE_PRIVATE).edit().remove("HSL").commit();
        items = new ArrayList<HighScoreLocalItem>(10);
    }


    public void save() {
        // Each item becomes a Base64 token plus a comma; if nothing serializes, nothing is written
        // and any stored value stays.
        String res = "";
        for (HighScoreLocalItem t : items) {
            String ts = serialize(t);
            if (ts != null)
                res += ts + ",";
        }
        if (res.length() > 0) {
            activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("HSL", res).commit();
            Log.i("HighScoreLocal", "Save() : Done.");
        }
    }


    public boolean isRecorded(int position) {
        return false;
    }
}
