/*
 * Supplies list rows built from a HighScoreList and styled with colors and drawables named after
 * the activity's current skin number. A new row is inflated on every getView call, and the
 * recycled view is ignored. When the list has entries, the last position reported by getCount is
 * drawn as a clear button; tapping it asks for confirmation, then clears the list and redraws. The
 * player's recorded entry and the top three ranks get distinct colors, each read by name with a
 * hard-coded fallback.
 */
package talnelio.puski.eszkerek;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HighScoreAdapter extends BaseAdapter {
	private final MainActivity activity;
	/**
	 * Shared with the clear-confirmation callback, which mutates this same list.
	 */
	HighScoreList scores = null;

	public HighScoreAdapter(MainActivity activity, HighScoreList scores) {
		this.activity = activity;
		this.scores = scores;
	}

	@Override
	public int getCount() {
		return scores.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View rowView;
		// The last row holds the "clear" button when the list has entries.
		if (scores.hasEntries() && position == getCount() - 1) {
			// Inflated with attachToRoot false so that the parent view attaches the row itself.
			rowView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_highscore_button, viewGroup, false);
			((TextView) rowView.findViewById(R.id.Row_HighScoreButtonClear)).setText(StringResources.getString(R.string.IDS_HIGHSCORE_CLEAR));
			TextView textView = rowView.findViewById(R.id.Row_HighScoreButtonClear);
			// The drawable name is built from the skin number, so skin 2 gives "button_menu_2",
			// looked up first in the language-specific folder.
			textView.setBackgroundResource(RegionCatalog.drawableId("button_menu_" + Integer.toString(this.activity.getSettings().getSkin())));
			textView.setTextColor(ResourceUtils.getColorByName("menu_text_color_" + this.activity.getSettings().getSkin(), this.activity));
			textView.setPadding(15, 5, 15, 5);
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					SoundPlayer.playSound(0, 1.0d);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(StringResources.getString(R.string.IDS_HIGHSCORE));
					builder.setMessage(StringResources.getString(R.string.IDS_HIGHSCORE_CLEAR_CONFIRM)).setCancelable(true).setPositiveButton(StringResources.getString(R.string.IDS_YES), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The list is cleared in place, and notifyDataSetChanged makes the
							// widget call getCount and getView again, so the button row and the
							// entries are redrawn.
							scores.clear();
							notifyDataSetChanged();
						}
					}).setNegativeButton(StringResources.getString(R.string.IDS_NO), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Cancelling only closes the dialog; the scores are left untouched.
							dialogInterface.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		} else {
			rowView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_highscore, viewGroup, false);
			// Each color lookup falls back to the given ARGB literal when the skin defines no
			// color of that name; normal text falls back to light grey.
			int normalTextColor = ResourceUtils.getColorByNameOr("highscore_textcolor_normal_" + this.activity.getSettings().getSkin(), this.activity, 0xFFAAAAAA);
			// A recorded entry takes priority over rank, so a recorded score at position 0 gets
			// the highlight color, not the first-place color. Otherwise positions 0, 1 and 2 get
			// their own colors and every later row gets the normal color.
			int textColor = scores.isRecorded(position) ? ResourceUtils.getColorByNameOr("highscore_highlighttextcolor_" + this.activity.getSettings().getSkin(), this.activity, 0xFF000000) : position == 0 ? ResourceUtils.getColorByNameOr("highscore_textcolor_1st_" + this.activity.getSettings().getSkin(), this.activity, 0xFFFFFFFF) : position == 1 ? ResourceUtils.getColorByNameOr("highscore_textcolor_2nd_" + this.activity.getSettings().getSkin(), this.activity, 0xFFDDDDDD) : position == 2 ? ResourceUtils.getColorByNameOr("highscore_textcolor_3rd_" + this.activity.getSettings().getSkin(), this.activity, 0xFFC0C0C0) : normalTextColor;
			// The background follows the same priority. The first three fallbacks share one grey
			// with alpha falling 0x88, 0x55, 0x11, and the normal fallback 0 is fully transparent.
			rowView.setBackgroundColor(scores.isRecorded(position) ? ResourceUtils.getColorByNameOr("highscore_highlightbackcolor_" + this.activity.getSettings().getSkin(), this.activity, 0xFFFFFFFF) : position == 0 ? ResourceUtils.getColorByNameOr("highscore_backcolor_1st_" + this.activity.getSettings().getSkin(), this.activity, 0x88333333) : position == 1 ? ResourceUtils.getColorByNameOr("highscore_backcolor_2nd_" + this.activity.getSettings().getSkin(), this.activity, 0x55333333) : position == 2 ? ResourceUtils.getColorByNameOr("highscore_backcolor_3rd_" + this.activity.getSettings().getSkin(), this.activity, 0x11333333) : ResourceUtils.getColorByNameOr("highscore_backcolor_normal_" + this.activity.getSettings().getSkin(), this.activity, 0));
			TextView posView = rowView.findViewById(R.id.Row_HighScorePos);
			// Positions are zero-based, so the row at position 0 shows rank 1.
			posView.setText(Integer.toString(position + 1));
			posView.setTextColor(textColor);
			TextView nameView = rowView.findViewById(R.id.Row_HighScoreName);
			nameView.setText(scores.getName(position));
			nameView.setTextColor(textColor);
			if (scores.isRecorded(position)) {
				// Keeps the current font family and only adds the bold italic style.
				nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD_ITALIC);
			}
			TextView dateView = rowView.findViewById(R.id.Row_HighScoreDate);
			dateView.setText(scores.getDate(position));
			dateView.setTextColor(textColor);
			TextView scoreView = rowView.findViewById(R.id.Row_HighScoreScore);
			scoreView.setText(scores.getScore(position));
			scoreView.setTextColor(textColor);
			// drawableId returns 0 when neither folder has the skin's separator, and in that case
			// the generic separator is used.
			int separatorId = RegionCatalog.drawableId("highscore_panel_separator_" + Integer.toString(this.activity.getSettings().getSkin()));
			if (separatorId == 0) {
				separatorId = RegionCatalog.drawableId("background_panel_separator");
			}
			((ImageView) rowView.findViewById(R.id.separator_bmp)).setImageResource(separatorId);
		}
		return rowView;
	}
}
