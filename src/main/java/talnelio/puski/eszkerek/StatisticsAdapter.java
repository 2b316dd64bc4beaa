/*
 * Feeds an AdapterView with a fixed table of game statistics, one column per player in players,
 * for two or three players. getView builds every row. Five text rows show solution, consonant and
 * vowel counts, optionally preceded by two header rows for total plays and score. Thirteen image
 * rows follow, each showing the count stored in each player's wheelCounts for one wheel value next
 * to that value's image. showHeader shifts each position down by two, so the header rows map to -2
 * and -1 and the other rows keep their indices. Every row reads players at index 0 and 1, so the
 * list must hold at least two players; the third column is filled only when a third player exists.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class StatisticsAdapter extends BaseAdapter
{
    /**
     * Used only for the layout inflater and the skin setting.
     */
    private final MainActivity mainActivity;
    /**
     * Read at indices 0, 1 and, when present, 2; a null list makes the adapter empty.
     */
    ArrayList<PlayerData> players = null;
    /**
     * Set outside the constructor; when true it adds the two rows for total plays and score.
     */
    boolean showHeader = false;

    public StatisticsAdapter(MainActivity main, ArrayList<PlayerData> players)
    {
        mainActivity = main;
        this.players = players;
    }

    /**
     * There are 18 statistics rows (positions 0 to 17) plus 2 header rows, so the count is 20 with
     * showHeader set, 18 without it, and 0 with no players.
     */
    public int getCount()
    {
        return (this.showHeader ? 2 : 0) + (this.players != null ? 18 : 0);
    }

    /**
     * Rows carry no item object; getItemId simply returns the position.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Each call inflates a fresh row from one of two layouts, text-text for positions below 5 and
     * image-text for the rest, so a row never keeps text from an earlier use.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = null;
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // the two header rows occupy positions -2 and -1
        if ( showHeader )
            position -= 2;
        // Positions -2 to 4 use the text layout; with showHeader set, the raw positions 0 to 6
        // land here.
        if ( position < 5 )
        {
            row = inflater.inflate(R.layout.row_stat_text_text, parent, false);
            TextView statText = row.findViewById(R.id.Row_Stat_TextText_Left);
            TextView statText1 = row.findViewById(R.id.Row_Stat_TextText1);
            TextView statText2 = row.findViewById(R.id.Row_Stat_TextText2);
            TextView statText3 = row.findViewById(R.id.Row_Stat_TextText3);
            switch (position)
            {
                // The header rows show only the first two players, so the third column is left
                // blank.
                case -2:
                    statText.setText(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_TOTALPLAYED));
                    statText1.setText(Integer.toString(this.players.get(0).stats.playCount));
                    statText2.setText(Integer.toString(this.players.get(1).stats.playCount));
                    statText3.setText("");
                    break;
                case -1:
                    statText.setText(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_SCORE));
                    statText1.setText(Integer.toString(this.players.get(0).stats.score));
                    statText2.setText(Integer.toString(this.players.get(1).stats.score));
                    statText3.setText("");
                    break;
                case 0:
                    statText.setText(StringResources.getString(R.string.IDS_SOLUTION));
                    statText1.setText(Integer.toString(this.players.get(0).stats.solutionCount));
                    statText2.setText(Integer.toString(this.players.get(1).stats.solutionCount));
                    // A third player fills the third column; otherwise it shows empty text.
                    if (this.players.size() > 2)
                        statText3.setText(Integer.toString(this.players.get(2).stats.solutionCount));
                    else
                        statText3.setText("");
                    break;
                case 1:
                    statText.setText(StringResources.getString(R.string.IDS_STAT_CONSONANT_TOTAL));
                    statText1.setText(Integer.toString(this.players.get(0).stats.consonantTotal));
                    statText2.setText(Integer.toString(this.players.get(1).stats.consonantTotal));
                    if (this.players.size() > 2)
                        statText3.setText(Integer.toString(this.players.get(2).stats.consonantTotal));
                    else
                        statText3.setText("");
                    break;
                case 2:
                    statText.setText(StringResources.getString(R.string.IDS_STAT_CONSONANT_GOOD));
                    statText1.setText(Integer.toString(this.players.get(0).stats.consonantGood));
                    statText2.setText(Integer.toString(this.players.get(1).stats.consonantGood));
                    if (this.players.size() > 2)
                        statText3.setText(Integer.toString(this.players.get(2).stats.consonantGood));
                    else
                        statText3.setText("");
                    // The percentage is appended only when the total is above zero, which keeps
                    // the division defined; it is truncated, so 2 good out of 3 shows "2 (66%)".
                    if (this.players.get(0).stats.consonantTotal > 0)
                    {
                        double good = this.players.get(0).stats.consonantGood;
                        double total = this.players.get(0).stats.consonantTotal;
                        double percent = 100 * good / total;
                        statText1.append(" (" + Integer.toString((int) percent) + "%)");
                    }
                    if (this.players.get(1).stats.consonantTotal > 0)
                    {
                        double good = this.players.get(1).stats.consonantGood;
                        double total = this.players.get(1).stats.consonantTotal;
                        double percent = 100 * good / total;
                        statText2.append(" (" + Integer.toString((int) percent) + "%)");
                    }
                    if (this.players.size() > 2)
                    {
                        if (this.players.get(2).stats.consonantTotal > 0)
                        {
                            double good = this.players.get(2).stats.consonantGood;
                            double total = this.players.get(2).stats.consonantTotal;
                            double percent = 100 * good / total;
                            statText3.append(" (" + Integer.toString((int) percent) + "%)");
                        }
                    }
                    break;
                case 3:
                    statText.setText(StringResources.getString(R.string.IDS_STAT_VOWEL_TOTAL));
                    statText1.setText(Integer.toString(this.players.get(0).stats.vowelTotal));
                    statText2.setText(Integer.toString(this.players.get(1).stats.vowelTotal));
                    if (this.players.size() > 2)
                        statText3.setText(Integer.toString(this.players.get(2).stats.vowelTotal));
                    else
                        statText3.setText("");
                    break;
                case 4:
                    statText.setText(StringResources.getString(R.string.IDS_STAT_VOWEL_GOOD));
                    statText1.setText(Integer.toString(this.players.get(0).stats.vowelGood));
                    statText2.setText(Integer.toString(this.players.get(1).stats.vowelGood));
                    if (this.players.size() > 2)
                        statText3.setText(Integer.toString(this.players.get(2).stats.vowelGood));
                    else
                        statText3.setText("");

                    // Same rule as for consonants: 3 good vowels out of 4 shows "3 (75%)", and a
                    // total of 0 shows the count alone.
                    if (this.players.get(0).stats.vowelTotal > 0)
                    {
                        double good = this.players.get(0).stats.vowelGood;
                        double total = this.players.get(0).stats.vowelTotal;
                        double percent = 100 * good / total;
                        statText1.append(" (" + Integer.toString((int) percent) + "%)");
                    }
                    if (this.players.get(1).stats.vowelTotal > 0)
                    {
                        double good = this.players.get(1).stats.vowelGood;
                        double total = this.players.get(1).stats.vowelTotal;
                        double percent = 100 * good / total;
                        statText2.append(" (" + Integer.toString((int) percent) + "%)");
                    }
                    if (this.players.size() > 2)
                    {
                        if (this.players.get(2).stats.vowelTotal > 0)
                        {
                            double good = this.players.get(2).stats.vowelGood;
                            double total = this.players.get(2).stats.vowelTotal;
                            double percent = 100 * good / total;
                            statText3.append(" (" + Integer.toString((int) percent) + "%)");
                        }
                    }
                    break;
            }
        }
        else
        {
            // value is the key looked up in wheelCounts and imgName is the field part of the
            // drawable name; getCount keeps positions here between 5 and 17, so one case always
            // matches.
            double value = 0.0;
            String imgName = "";
            switch ( position)
            {
                case 5:
                    value = 0.0;
                    imgName = "nulla";
                    break;
                case 6:
                    value = 5000.0;
                    imgName = "5000";
                    break;
                case 7:
                    value = 1000.0;
                    imgName = "1000";
                    break;
                case 8:
                    value = 500.0;
                    imgName = "500";
                    break;
                case 9:
                    value = 300.0;
                    imgName = "300";
                    break;
                case 10:
                    value = 250.0;
                    imgName = "250";
                    break;
                case 11:
                    value = 200.0;
                    imgName = "200";
                    break;
                case 12:
                    value = 150.0;
                    imgName = "150";
                    break;
                case 13:
                    value = 100.0;
                    imgName = "100";
                    break;
                case 14:
                    value = 50.0;
                    imgName = "50";
                    break;
                case 15:
                    value = 10.0;
                    imgName = "10";
                    break;
                case 16:
                    value = 0.5;
                    imgName = "half";
                    break;
                case 17:
                    value = 2.0;
                    imgName = "double";
                    break;
            }

            int value1 = 0;
            // The double is boxed for the lookup, so an entry is found only under an equal key,
            // for example 0.5 for the half field; a missing key counts as 0.
            if ( this.players.get(0).stats.wheelCounts.containsKey(value) )
                value1 = this.players.get(0).stats.wheelCounts.get(value);
            int value2 = 0;
            if ( this.players.get(1).stats.wheelCounts.containsKey(value) )
                value2 = this.players.get(1).stats.wheelCounts.get(value);
            // -1 marks that there is no third player and becomes an empty third column below.
            int value3 = -1;
            if ( this.players.size() > 2 )
            {
                value3 = 0;
                if (this.players.get(2).stats.wheelCounts.containsKey(value))
                    value3 = this.players.get(2).stats.wheelCounts.get(value);
            }

            row = inflater.inflate(R.layout.row_stat_img_text, parent, false);
            ImageView imgLeft = row.findViewById(R.id.Row_stat_imgtext_img);
            TextView statText1 = row.findViewById(R.id.Row_stat_imgtext_text1);
            TextView statText2 = row.findViewById(R.id.Row_stat_imgtext_text2);
            TextView statText3 = row.findViewById(R.id.Row_stat_imgtext_text3);
            statText1.setText(Integer.toString(value1));
            statText2.setText(Integer.toString(value2));
            if (value3 != -1)
                statText3.setText(Integer.toString(value3));
            else
                statText3.setText("");
            // The drawable name joins the field name, "_light_" and the skin number, so position 6
            // with skin 2 looks up "button_5000_light_2".
            imgLeft.setImageResource(RegionCatalog.drawableId("button_" + imgName + "_light_" + Integer.toString(mainActivity.getSettings().getSkin())));
        }
        return row;
    }
}
