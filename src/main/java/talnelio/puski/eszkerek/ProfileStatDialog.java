/*
 * Fills the statistics pane of a profile dialog with one inflated name and value row for each
 * figure in a PlayerStats. The constructor empties the pane, and populate, called afterwards, adds
 * seven rows in fixed order, formatting the win percentage and dates along the way.
 */
package talnelio.puski.eszkerek;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// -----------------------------
public class ProfileStatDialog {
	MainActivity activity = null;
	Dialog dialog = null;
	PlayerStats stat = null;

	// ---------------------------
	public ProfileStatDialog(MainActivity activity, Dialog dialog, PlayerStats stat) {
		this.activity = activity;
		this.dialog = dialog;
		this.stat = stat;
		// The pane is cleared only here and rows are only added afterwards, so calling populate
		// twice on one instance lists every figure twice.
		LinearLayout statPane = this.dialog.findViewById(R.id.collection_dialog_online_profile_stat);
		statPane.removeAllViews();
	}

	// ---------------------------
	private void addRow(String key, String data) {
		// inflate the row
		View row = LayoutInflater.from(activity).inflate(R.layout.dialog_online_profile_stat_row, null);
		((TextView) row.findViewById(R.id.dialog_online_profile_stat_row_name)).setText(key);
		((TextView) row.findViewById(R.id.dialog_online_profile_stat_row_data)).setText(data);
		// The pane is looked up again for each row, and rows appear in call order.
		LinearLayout statPane = dialog.findViewById(R.id.collection_dialog_online_profile_stat);
		statPane.addView(row);
	}

	// ---------------------------
	public void populate() {
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_SCORE), Integer.toString(stat.score));
		// Position 0 is what PlayerStats stores when no position was given.
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_POSITION), Integer.toString(stat.playerPosition));
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_MAXWINSCORE), Integer.toString(stat.maxWinScore));
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_TOTALPLAYED), Integer.toString(stat.playCount));
		String percentString = "";
		// Both counts must be positive, which avoids dividing by zero, and the percentage is
		// truncated: 2 wins in 3 plays gives 66.67, shown as "  ( 66% )".
		if(stat.winCount > 0 && stat.playCount > 0) {
			percentString = "  ( " + Integer.toString((int) (stat.winCount * 100.0 / stat.playCount)) + "% )";
		}
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_TOTALWIN), Integer.toString(stat.winCount) + percentString);
		// Shows "-" when the date is unknown.
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_LASTPLAY), stat.getLastPlayedText());
		addRow(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE_STAT_LASTWIN), stat.getLastWinText());
	}
}
