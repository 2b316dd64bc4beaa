/*
 * Builds a list of online players from a JSON array and shows each as a tappable row. The
 * constructor reads Name, Icon and Status from each object, prefixes guests (icon -1) with a
 * localised guest label, and skips objects that fail to parse. updatePlayer changes the name and
 * icon of the first matching player and refreshes the list. Rows use the skin font and a skin text
 * colour, and a tap opens a profile only for non-guests.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePlayersAdapter extends BaseAdapter
{
	/**
	 * Status is accepted by the constructor but not stored.
	 */
	private class OnlinePlayer
	{
		public String name;
		public int icon;
		
		public OnlinePlayer(String name, int icon, String status)
		{
			this.name = name;
			this.icon = icon;
		}
	}
	
	private ArrayList<OnlinePlayer> players = new ArrayList<OnlinePlayer>(32);
	private final MainActivity activity;
	
	

	public OnlinePlayersAdapter(final MainActivity act, final JSONArray array)
	{	
		activity = act;

		// A malformed object is logged and skipped, so later players are still added and the list
		// can be shorter than the array.
		for (int i=0; i<array.length(); i++) 
		{
			try 
			{
				final JSONObject object = array.getJSONObject(i);
				
				String name = object.getString("Name");
				int icon = object.getInt("Icon");
				// Status is still required: a missing key makes getString throw, and that player
				// is dropped.
				String status = object.getString("Status");
				
				// Icon -1 marks a guest, whose displayed name gets the guest label in front.
				if (icon == -1) // guest
					name = StringResources.getString(R.string.IDS_ONLINEGAME_GUEST)+name;
				
				players.add(new OnlinePlayer(name, icon, status));
			} 
			catch (JSONException e)
			{
				Log.i("AdapterOnlinePlayers", "Parsing JSON failed: "+e.toString());
			}
		}
	}

	
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void updatePlayer(String oldName, String newName, int newIcon)
	{
		// Matching uses the stored name, which for guests already carries the guest prefix.
		for (int i=0; i<players.size(); i++) 
		{
			OnlinePlayer p = players.get(i);
			
			if (p.name.compareTo(oldName) == 0)
			{
				p.name = newName;
				p.icon = newIcon;
				
				break;
			}
		}
		
		// Runs even when no name matched, so the list redraws either way.
		notifyDataSetChanged();
	}

	
	
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getCount()
	{
		return players.size();
	}

	
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public Object getItem(final int position)
	{
		return players.get(position);
	}

	
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused.
		View layout = inflater.inflate(R.layout.row_online_player, parent, false);
		
		TextView player = layout.findViewById(R.id.row_online_player_name);
		player.setText(players.get(position).name);

		try
		{
			// The font file is chosen by skin index, and an empty name keeps the default typeface;
			// failures are only logged.
			String font = StringResources.getSkinFonts().get(activity.getSettings().getSkin());

			if (font.length() > 0)
			{   
				Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + font);
				
				player.setTypeface(typeface);
			}
		} 
        catch (Exception e) 
        {
        	Log.i("AdapterOnlinePlayer", "!!!!!!!!!!!!!!!! FONT for this SKIN is not added to IDSA_SKIN_FONTS (or font file not found?)! "+e.toString());
		}
		
		// Player names reuse the skin's online timer colour.
		player.setTextColor(ResourceUtils.getColorByName("online_timer_color_"+activity.getSettings().getSkin(), activity));
		
		((ImageView)layout.findViewById(R.id.row_online_player_icon)).setImageDrawable(null);
		
		layout.findViewById(R.id.row_online_player).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps on guest rows (icon -1) do nothing.
				if (players.get(position).icon != -1)
					activity.showPlayerProfile(players.get(position).name);
			}
		});
		
		return layout;
	}
}
