/*
 * Feeds the level names to a list view in reverse order of the level list, so the last entry is
 * shown first. Each row is inflated fresh and uses the skin's font when one is configured. It then
 * takes current or non-current colours and background, depending on whether its level matches the
 * activity's current level. levelToIndex and indexToLevel use the same mirror formula, so each
 * undoes the other.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LevelAdapter extends BaseAdapter
{
	private final MainActivity activity;
	
	/**
	 * The row is mapped through levelToIndex, so row 0 shows the last entry of the level list.
	 */
	private String getLevelName(final int rowIndex)
	{
		return StringResources.getLevels().get(levelToIndex(rowIndex));
	}

	//////////////////////////////////////////////////////////////////////////////

	public int levelToIndex(final int level)
	{
		// Mirrors the position: with 5 levels, 0 maps to 4 and 4 maps to 0; inputs outside
		// 0..size-1 give indexes outside the list.
		return (StringResources.getLevels().size() - level - 1);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public int indexToLevel(final int index)
	{
		// Same formula as levelToIndex, so applying one after the other returns the input
		// unchanged.
		return (StringResources.getLevels().size() - index - 1);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getCount()
	{
		return StringResources.getLevels().size();
	}

	@Override
	public Object getItem(int position)
	{
		return getLevelName(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id.
		return position;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public LevelAdapter(final MainActivity activity)
	{
		this.activity = activity;
	}

	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is not reused.
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.row_level, parent, false);
		
		TextView level = layout.findViewById(R.id.Row_LevelName);
		level.setText(getLevelName(position));
		
		try
		{
			// The font file name is looked up by skin index, and an empty name keeps the layout's
			// default typeface.
			String font = StringResources.getSkinFonts().get(activity.getSettings().getSkin());

			if (font.length() > 0)
			{   
				Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + font);
				
				level.setTypeface(typeface);
			}
		} 
        catch (Exception e) 
        {
        	// Any failure in the lookup or the asset load is only logged, and the row keeps its
        	// default font.
        	Log.i("AdapterLevel", "!!!!!!!!!!!!!!!! FONT for this SKIN is not added to IDSA_SKIN_FONTS (or font file not found?)! "+e.toString());
		}
		
		// The current level is compared with the mirrored index because rows are displayed in
		// reverse.
		if (activity.getCurrentLevel() == levelToIndex(position))
		{
			// Resource names get the skin number as a suffix, e.g. skin 3 gives
			// "level_current_text_color_3".
			level.setTextColor(ResourceUtils.getColorByName("level_current_text_color_"+activity.getSettings().getSkin(), activity));
			level.setBackgroundResource(RegionCatalog.drawableId("level_current_back_"+activity.getSettings().getSkin()));
		}
		else
		{
			level.setTextColor(ResourceUtils.getColorByName("level_noncurrent_text_color_"+activity.getSettings().getSkin(), activity));
			level.setBackgroundResource(RegionCatalog.drawableId("level_noncurrent_back_"+activity.getSettings().getSkin()));
		}

		level.setPadding(1, 1, 1, 1);
		
		return layout;
	}
}
