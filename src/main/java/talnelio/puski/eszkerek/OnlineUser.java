/*
 * Holds an online player's profile (display name, email, icon number, guest flag and statistics)
 * and builds it from JSON through factories that differ in which keys they read. Every factory
 * catches parsing errors and logs them: the ones that read keys before creating the object return
 * null on failure, while fromJsonFull returns whatever it had filled in. getIcon turns an icon
 * number into a drawable and falls back to the guest icon.
 */
package talnelio.puski.eszkerek;

import android.graphics.drawable.Drawable;
import android.util.Log;

import org.json.JSONObject;

// ---------------------------------
public class OnlineUser implements java.io.Serializable {

	/**
	 * Defaults for a user built without JSON, or left partly filled when parsing stops.
	 */
	public boolean guest = true;
	public String name = "???";
	public String email = "";
	public int icon = -1;
	public PlayerStats stat = new PlayerStats();

	// ---------------------------------
	public OnlineUser() {
	}

	// ---------------------------------
	public Drawable loadIcon(MainActivity activity) {
		return getIcon(icon, activity);
	}

	// ---------------------------------
	public static Drawable getIcon(int icon, MainActivity activity) {
		Drawable ret = null;

		try {
			// The resource name is the prefix plus the number, e.g. icon 4 gives onlineicon_4; on
			// any failure the guest icon is tried, and if that also fails null is returned.
			String buttonName = "onlineicon_" + icon;
			ret = activity.getResources().getDrawable(RegionCatalog.drawableId(buttonName));
		} catch(Exception e) {
			Log.i("GetIcon", "Reverting to Guest icon: !!!!!!!!! index=" + Integer.toString(icon) + " / " + e.toString());
			try {
				ret = activity.getResources().getDrawable(RegionCatalog.drawableId("onlineicon_guest"));
			} catch(Exception e2) {
				Log.i("GetIcon", "!!!!!!!!! index=" + Integer.toString(icon) + " / " + e2.toString());
			}
		}
		return ret;
	}

	// ---------------------------------
	public static OnlineUser createDefault() {
		return new OnlineUser();
	}

	// ---------------------------------
	public static OnlineUser fromJsonGuest(JSONObject src, MainActivity activity) {
		OnlineUser ret = null;
		try {
			// Name is read before the object exists, so a missing Name gives null; the result
			// keeps guest true, icon -1 and empty stats.
			String name = src.getString("Name");
			ret = new OnlineUser();
			// The display name is the guest label from string resources followed by the JSON name.
			ret.name = StringResources.getString(R.string.IDS_ONLINEGAME_GUEST) + name;
		} catch(Exception e) {
			Log.i("FromJSONConnectParam", "!!!!!!!!!!! " + e.toString());
		}
		return ret;
	}

	// ---------------------------------
	public static OnlineUser fromJsonConnect(JSONObject src) {
		OnlineUser ret = null;
		try {
			// Name, Email and Icon are all required; if one is missing or of the wrong type the
			// catch leaves ret null.
			String name = src.getString("Name");
			String email = src.getString("Email");
			int icon = src.getInt("Icon");
			ret = new OnlineUser();
			ret.name = name;
			ret.email = email;
			ret.icon = icon;
			ret.guest = false;
			// optJSONObject gives null when Stat is absent, which keeps the default empty
			// PlayerStats; if PlayerStats.fromJson fails it returns null, and stat becomes null.
			JSONObject stat = src.optJSONObject("Stat");
			if(stat != null) {
				ret.stat = PlayerStats.fromJson(stat);
			}
		} catch(Exception e) {
			Log.i("FromJSONConnectParam", "!!!!!!!!!!! " + e.toString());
		}

		return ret;
	}

	// ---------------------------------
	public static OnlineUser fromJsonNamed(JSONObject src) {
		OnlineUser ret = null;
		try {
			String name = src.getString("Name");
			ret = new OnlineUser();
			ret.name = StringResources.getString(R.string.IDS_ONLINEGAME_GUEST) + name;
		} catch(Exception e) {
			Log.i("FromJSONConnectParam", "!!!!!!!!!!! " + e.toString());
		}
		return ret;
	}

	// ---------------------------------
	public static OnlineUser fromJsonFull(JSONObject src, MainActivity activity) {
		OnlineUser ret = null;

		try {
			// The object exists before any key is read, so a failure part way returns it partly
			// filled, never null.
			ret = new OnlineUser();
			ret.guest = src.getBoolean("Guest");
			// The guest label is prefixed only when Guest is true.
			ret.name = (ret.guest ? StringResources.getString(R.string.IDS_ONLINEGAME_GUEST) : "") + src.getString("Name");
			ret.icon = src.getInt("Icon");
			ret.guest = src.getBoolean("Guest");

			JSONObject stat = src.optJSONObject("Stat");
			if(stat != null) {
				ret.stat = PlayerStats.fromJson(stat);
			}
		} catch(Exception e) {
			Log.i("FromJSONConnectParam", "!!!!!!!!!!! " + e.toString());
		}
		return ret;
	}

	// ---------------------------------
	public void logDetails() {
		Log.i("OnlineUser", "Name=[" + name + "] Email=[" + email + "] Icon=[" + icon + "]");
	}

}
