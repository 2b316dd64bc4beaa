/*
 * One local high-score row, Serializable so HighScoreLocal can store it as Base64 text in
 * preferences.
 */
package talnelio.puski.eszkerek;

import java.io.Serializable;
import java.util.Date;

// Element helyi toplistaban
final class HighScoreLocalItem implements Serializable {
    String name;
    int score;
    Date date;
    int level;


    /**
     * Builds a one-line text of all four fields.
     */
    public String describe()
    {
        return "Name=~" + name + "~" +
                "  Score=" + Integer.toString(score) +
                "   Date=" + date.toString() +
                "  Level=" + Integer.toString(level);
    }
}
