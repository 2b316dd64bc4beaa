/*
 * Holds audio and game preferences and stores them all as one fixed-position character string
 * under the "SSOUND" key in the activity's private preferences. Setters update a field, push audio
 * changes to SoundPlayer through applySoundSettings, and then save the whole string. load parses
 * the string back, accepts shorter strings that lack the later fields, and can apply the result
 * afterwards. Nothing reaches SoundPlayer until setCallbackEnabled turns callbacks on.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SoundSettings
{
	private boolean mute = false;
	private boolean sound = true;
	private boolean music = true;
	private boolean speech = true;
	/**
	 * Gate for applySoundSettings: while it is false, setters only store and save.
	 */
	private boolean callbackEnabled = false;
	
	private Activity activity = null;
	
	/**
	 * Saved as a single character and divided by 9 when applied, so 9 gives full volume.
	 */
	private int musicVolume = 1;
	private int musicSong = 0;
	
	private boolean randomWheel = false;
	private int skin = 0;
	
	/**
	 * Holds an empty string, a code containing '-', or a short code that save pads with "X".
	 */
	private String region = "";  // empty = no region set
	
	private boolean quickSpin = false;
	
	private boolean onlineChat = true;
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void setMusicSong(int value)
	{
		Log.i("Settings", "SetMusicSong="+Integer.toString(value));
		// The song is applied only when it actually changes, while save runs either way.
		if (musicSong != value)
		{
			musicSong = value;
			
			applySoundSettings(false, false, true, false);
		}
		
		save();
	}

	/////////////////////////////////////////////////////////////////////////////
	
	public void setSkinIndex(int value, boolean doSave)
	{
		Log.i("Settings", "SetSkin="+Integer.toString(value));
		
		// Values outside 0..8 are ignored and the previous skin stays.
		if (value >= 0 && value <= 8)
			skin = value;
		
		if (doSave)
			save();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void setRegion(String value)
	{
		Log.i("Settings", "SetRegion="+value+"  (current = "+region+")");
		
		region = value;
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void load(boolean doApply)
    {
		// With no stored key every field keeps its default.
		if (activity.getPreferences(Context.MODE_PRIVATE).contains("SSOUND"))
		{
			String stored = activity.getPreferences(Context.MODE_PRIVATE).getString("SSOUND", "");
			
			Log.i("Settings", "Load = ~"+stored+"~");
			
			// A string shorter than 7 characters is ignored entirely.
			if (stored.length() >= 7)
			{
				mute = (stored.substring(0, 1).compareTo("1") == 0);
				sound = (stored.substring(1, 2).compareTo("1") == 0);
				music = (stored.substring(2, 3).compareTo("1") == 0);
				
				try
				{
					// Volume is the single digit at index 3, and a non-digit falls back to 1.
					musicVolume = Integer.parseInt(stored.substring(3, 4));
				}
				catch(Exception e)
				{
					musicVolume = 1;
				}
				
				try
				{
					// The song takes two digits at indexes 4-5, e.g. "07" gives 7, and a parse
					// failure gives 0.
					musicSong = Integer.parseInt(stored.substring(4, 6));
				}
				catch(Exception e)
				{
					musicSong = 0;
				}
				
				speech = (stored.substring(6, 7).compareTo("1") == 0);
				
				if (stored.length() > 7)
					randomWheel = (stored.substring(7, 8).compareTo("1") == 0);
				
				if (stored.length() > 9) // 2 digits
					try
					{
						// Skin takes indexes 8-9 and goes through setSkinIndex, so an out-of-range
						// value keeps the current skin, while a parse failure resets it to 0.
						int storedSkin = Integer.parseInt(stored.substring(8, 10));

						setSkinIndex(storedSkin, false);
					}
					catch (Exception e)
					{
						skin = 0;
					}
				
				if (stored.length() > 15) // 6 characters
				{
					// Indexes 10-15: a value starting with "XXX" means no region, "engXXX" becomes
					// "eng", and a full code such as "eng-US" is kept whole.
					region = stored.substring(10, 16);
					
					if (region.startsWith("XXX"))
						region = "";
					else
					if (region.endsWith("XXX"))
						region = region.substring(0, 3);
					
					Log.i("Settings", "   Load: _region = ~"+region+"~");
				}
				
				// Later flags are optional, so strings saved with fewer fields still load.
				if (stored.length() > 16)
					quickSpin = (stored.substring(16, 17).compareTo("1") == 0);
				
				if (stored.length() > 17)
					onlineChat = (stored.substring(17, 18).compareTo("1") == 0);
			}
		}
		
		// Pushes every audio setting to SoundPlayer, subject to the callbackEnabled gate.
		if (doApply)
			applySoundSettings(true, true, true, true);
    }
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setCallbackEnabled(boolean value, boolean apply)
	{
		callbackEnabled = value;
		if (apply)
			applySoundSettings(true, true, true, true);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	void applySoundSettings(boolean all, boolean sound, boolean music, boolean volume)
	{
		Log.i("Settings", "ApplySoundSettings: callbackEnabled="+Boolean.toString(callbackEnabled)+"  mute="+Boolean.toString(mute)+"   _music="+Boolean.toString(this.music)+"   sound="+Boolean.toString(this.sound));
		
		if (!callbackEnabled)
			return;
		
		// When not muted, a full apply forces the music, sound and volume steps on, so
		// setMute(false) and load re-apply everything.
		if (all && !mute)
		{
			music = true;
			sound = true;
			volume = true;
		}
		
		if (music)
		{
			// Song -1 is passed when music is off or muted.
			if (this.music && !mute)
				SoundPlayer.playMusic(musicSong, activity);
			else
				SoundPlayer.playMusic(-1, activity);
		}
		
		if (sound)
			SoundPlayer.soundEnabled = this.sound;
		
		if (volume)
			SoundPlayer.setMusicVolume(musicVolume/9.0f);
		
		// Runs last so that muting overrides the steps above: music gets -1 and sound effects are
		// disabled.
		if (all && mute)
		{
			SoundPlayer.playMusic(-1, activity);
			SoundPlayer.soundEnabled = false;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public SoundSettings(Activity a)
	{
		activity = a;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isMusicOn()
	{
		return music;
	}

	/////////////////////////////////////////////////////////////////////////////////
	
	public int getMusicSong()
	{
		return musicSong;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setMusicVolume(int value)
	{
		Log.i("Settings", "SetMusicVolume="+Integer.toString(value));
		musicVolume = value;
		
		applySoundSettings(false, false, false, true);
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setMusic(boolean value)
	{
		Log.i("Settings", "SetMusic="+Boolean.toString(value));
		music = value;
		
		applySoundSettings(false, false, true, false);
		
		save();
		
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public int getMusicVolume()
	{
		return musicVolume;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setSkin(int value)
	{
		setSkinIndex(value, true);
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setMute(boolean value)
	{
		Log.i("Settings", "SetMute="+Boolean.toString(value));
		mute = value;
		
		// Mute uses the full apply, so un-muting restores music, sound and volume together.
		applySoundSettings(true, false, false, false);
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setOnlineChat(boolean value)
	{
		Log.i("Settings", "SetOnlineChat="+Boolean.toString(value));
		onlineChat = value;
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isMute()
	{
		return mute;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setQuickSpin(boolean value)
	{
		Log.i("Settings", "SetQuickSpin="+Boolean.toString(value));
		quickSpin = value;
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isOnlineChat()
	{
		return onlineChat;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setRandomWheel(boolean value)
	{
		Log.i("Settings", "SetRandomWheel="+Boolean.toString(value));
		randomWheel = value;
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isQuickSpin()
	{
		return quickSpin;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setSound(boolean value)
	{
		Log.i("Settings", "SetSound="+Boolean.toString(value));
		sound = value;
		
		applySoundSettings(false, true, false, false);
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isRandomWheel()
	{
		return randomWheel;
	}
	
	/////////////////////////////////////////////////////////////////////////////

	public String getRegionCode()
	{
		// Without a region the code "eng-US" is returned.
		if (hasRegion())
			return region;
		else
			return "eng-US";
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public void setSpeech(boolean value)
	{
		Log.i("Settings", "SetSpeech="+Boolean.toString(value));
		speech = value;
		
		save();
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public int getSkin()
	{
		return skin;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isSound()
	{
		return sound;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean isSpeech()
	{
		return speech;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
	public boolean hasRegion()
	{
		// An empty string means no region has been set.
		return (region.length() > 0);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	public void save()
	{
		String s = "";
		
		s += mute ? "1" : "0";
		s += sound ? "1" : "0";
		s += music ? "1" : "0";
		
		s += Integer.toString(musicVolume);
		
		// Songs below 10 get a leading zero, e.g. 7 is written as "07", to fill the two characters
		// load reads.
		s += musicSong < 10 ? "0" : "";
		s += Integer.toString(musicSong);
		
		s += speech ? "1" : "0";

		s += randomWheel ? "1" : "0";
		
		s += skin < 10 ? "0" : "";
		s += Integer.toString(skin);
		
		// load reads exactly six characters here, so the later flags line up only with
		// six-character codes such as "eng-US" or padded short ones.
		if (!hasRegion())
			s += "XXXXXX";
		else
		if (region.contains("-"))
			s += region;
		else
		{
			// short region codes are padded with "X" to 6 characters
			s += region;
			// Pads the whole string to 16 characters: 10 characters come before the region, so
			// "eng" gets "XXX".
			while (s.length() < 16)
				s += "X";
		}
		
		s += quickSpin ? "1" : "0";
		
		s += onlineChat ? "1" : "0";
		
		Log.i("Settings", "Save = ~"+s+"~");
		
		// commit writes synchronously, replacing the previous string.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("SSOUND", s).commit();
	}
}
