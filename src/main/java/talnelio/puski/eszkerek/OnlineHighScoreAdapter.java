/*
 * Displays an online high-score table from a list that callers fill and edit through getEntries.
 * Each row shows rank, name, games played and score, in skin-specific colours looked up by name
 * with built-in ARGB values passed alongside. The selected row gets highlight colours, the first
 * three rows get podium colours and the rest get normal ones. selectEntry marks the row of a
 * signed-in, non-guest user and renameEntry changes a name in place, but neither calls
 * notifyDataSetChanged itself. Tapping a row opens that player's profile.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OnlineHighScoreAdapter extends BaseAdapter
{

	/**
	 * One table row, where position is the rank shown in the first column and is separate from the
	 * row's index in the list.
	 */
	public class HighScoreEntry
	{
		public String name;
		public int score;
		public int played;
		public int position;
		
		public HighScoreEntry(String name, int score, int played, int position)
		{
			this.name = name;
			this.score = score;
			this.played = played;
			this.position = position;
		}
	}

	/**
	 * getEntries hands out this same list object, so callers add and remove rows in it directly.
	 */
	private ArrayList<HighScoreEntry> entries = new ArrayList<HighScoreEntry>(100);
	private final MainActivity activity;
	
	/**
	 * Index of the row to highlight, or -1 for none; selectEntry sets it and getView reads it.
	 */
	public int selected = -1;


	
	///////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getCount() 
	{
		return entries.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns null instead of an entry, so rows are read through getEntries.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	///////////////////////////////////////////////////////////////////////////////
	
	public OnlineHighScoreAdapter(MainActivity act)
	{	
		activity = act;
	}

	///////////////////////////////////////////////////////////////////////////////
	
	public int renameEntry(String oldName, String newName)
	{
		// Linear scan by exact name: only the first match is renamed and its index returned, or -1
		// if no name matches.
		for (int i = 0; i < entries.size(); i++)
		{
			if (entries.get(i).name.compareTo(oldName) == 0)
			{
				entries.get(i).name = newName;
				
				return i;
			}
		}
		
		return -1;
	}

	///////////////////////////////////////////////////////////////////////////////
	
	public ArrayList<HighScoreEntry> getEntries()
	{
		return entries;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public void selectEntry(OnlineUser user)
	{
		// Cleared first, so a null, guest or stat-less user leaves no row highlighted.
		selected = -1;
		
		if (user == null || user.guest || user.stat == null)
			return;
		
		// The first entry whose name equals the user's name becomes the selection.
		for (int i = 0; i < entries.size(); i++)
		{
			if (entries.get(i).name.compareTo(user.name) == 0)
			{
				selected = i;
				
				return;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.row_highscore_online, parent, false);
		
		int col, bgcol;
		// Text colour starts at the normal value, and the branches below replace it only for the
		// selected row and the first three rows.
		col = ResourceUtils.getColorByNameOr("highscore_textcolor_normal_"+activity.getSettings().getSkin(), activity, 0xFFAAAAAA);
		
		// Selection is checked before rank, so a selected user in the top three gets highlight
		// colours rather than podium ones.
		if (position == selected)
		{
			col = ResourceUtils.getColorByNameOr("highscore_highlighttextcolor_"+activity.getSettings().getSkin(), activity, 0xFF000000);
			bgcol = ResourceUtils.getColorByNameOr("highscore_highlightbackcolor_"+activity.getSettings().getSkin(), activity, 0xFFFFFFFF);
		}
		else
			if (position == 0)
			{
				col = ResourceUtils.getColorByNameOr("highscore_textcolor_1st_"+activity.getSettings().getSkin(), activity, 0xFFFFFFFF);
				bgcol = ResourceUtils.getColorByNameOr("highscore_backcolor_1st_"+activity.getSettings().getSkin(), activity, 0x88333333);
			}
			else
				if (position == 1)
				{
					col = ResourceUtils.getColorByNameOr("highscore_textcolor_2nd_"+activity.getSettings().getSkin(), activity, 0xFFDDDDDD);
					bgcol = ResourceUtils.getColorByNameOr("highscore_backcolor_2nd_"+activity.getSettings().getSkin(), activity, 0x55333333);
				}
				else
					if (position == 2)
					{
						col = ResourceUtils.getColorByNameOr("highscore_textcolor_3rd_"+activity.getSettings().getSkin(), activity, 0xFFC0C0C0);
						bgcol = ResourceUtils.getColorByNameOr("highscore_backcolor_3rd_"+activity.getSettings().getSkin(), activity, 0x11333333);
					}
					else
						bgcol = ResourceUtils.getColorByNameOr("highscore_backcolor_normal_"+activity.getSettings().getSkin(), activity, 0x00000000);
		
		// Rows from the fourth on that are not selected keep the normal text colour from above and
		// get the normal background.
		layout.setBackgroundColor(bgcol);
		
		TextView txt = layout.findViewById(R.id.Row_HighScorePos);
		// Shows the entry's stored rank, not the list index plus one.
		txt.setText(Integer.toString(entries.get(position).position));
		txt.setTextColor(col);
		
		txt = layout.findViewById(R.id.Row_HighScoreName);
		txt.setText(entries.get(position).name);
		txt.setTextColor(col);
		
		// Only the name column of the selected row is set to bold italic.
		if (position == selected)
			txt.setTypeface(txt.getTypeface(), Typeface.BOLD_ITALIC);
		
		txt = layout.findViewById(R.id.Row_HighScorePlayed);
		txt.setText(Integer.toString(entries.get(position).played));
		txt.setTextColor(col);
		
		txt = layout.findViewById(R.id.Row_HighScoreScore);
		txt.setText(Integer.toString(entries.get(position).score));
		txt.setTextColor(col);
		
		// The skin-specific separator is tried first, and a result of 0 falls back to the generic
		// separator drawable.
		int resid = RegionCatalog.drawableId("highscore_panel_separator_"+Integer.toString(activity.getSettings().getSkin()));
		if (resid == 0)
			resid =  RegionCatalog.drawableId("background_panel_separator");
		
		((ImageView)layout.findViewById(R.id.separator_bmp)).setImageResource(resid);
		
		layout.findViewById(R.id.Row_HighScoreOnline).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The entry is read when the row is tapped, not when it is drawn, so the name is
				// the one the list holds at that moment, for example after renameEntry.
				activity.showPlayerProfile(entries.get(position).name);
			}
		});

		return layout;
	}

}
