/*
 * Plays short sound effects and one looping background track through static state that every
 * caller shares. init must run first. It takes the system AudioManager, builds a SoundPool and
 * loads each effect from the assets into soundIds, keyed by the number that callers pass to
 * playSound. Each volume is derived from the current level of the system music stream; for music
 * it is also scaled by musicVolume, and it is capped at 0.99. release frees both players and
 * clears audioManager, which lets a later init load everything again.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundPlayer
{
    private static SoundPool soundPool;
    private static AudioManager audioManager;
    /**
     * Maps the sound numbers used by playSound to the ids that SoundPool.load returned; the keys
     * are 0, 2 to 8 and 10.
     */
    private static HashMap<Integer, Integer> soundIds = new HashMap();
    /**
     * Fraction applied to the system music level for the background track; with 0.33 and a system
     * level of 10 out of 15 the track plays at about 0.22.
     */
    private static float musicVolume = 0.33f;
    private static MediaPlayer musicPlayer = null;
    /**
     * Checked only by playSound; background music ignores it.
     */
    public static boolean soundEnabled = true;

    /**
     * Stream id of the most recent play, kept so that playSound(-1, ...) can stop it; -1 means
     * nothing has played yet.
     */
    static int lastStreamId = -1;

    public static void release()
    {
        Log.i("Audio", "Destructor");
        if (musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        if (soundPool != null)
            soundPool.release();
        soundPool = null;
        // Clearing audioManager reopens the early-return guard in init.
        audioManager = null;
    }

    /**
     * The value is stored even when nothing is playing, so the next playMusic uses it; a running
     * track gets the new level at once.
     */
    public static void setMusicVolume(float volume)
    {
        Log.i("Audio", "SetMusicVolume = " + Float.toString(volume));
        musicVolume = volume;
        if (musicPlayer != null && audioManager != null)
        {
            float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float realVolume = streamVolume * musicVolume;
            if (realVolume > 0.99f)
                realVolume = 0.99f;
            musicPlayer.setVolume(realVolume, realVolume);
        }
    }

    /**
     * Effects use only the system music level, not musicVolume, and rate is passed on as the
     * playback rate. A sound number with no loaded entry makes soundIds.get return null; the
     * unboxing exception is caught and logged.
     */
    public static void playSound(int sound, double rate)
    {
        try
        {
            if (soundEnabled)
            {
                // Without init there is no pool to play on, so the call only logs.
                if (audioManager == null)
                {
                    Log.e("Audio", "!!!!!!!!!!!!!!! playSound: _audioManager == null");
                } else if ((-1 == sound && lastStreamId != -1))
                {
                    soundPool.stop(lastStreamId);
                } else
                {
                    float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (streamVolume > 0.99f)
                        streamVolume = 0.99f;
                    lastStreamId = soundPool.play(soundIds.get(sound), streamVolume, streamVolume, 1, 0, (float) rate);
                }
            }
        } catch (Exception e)
        {
            Log.e("Audio", "!!! playSound Exception=" + e.toString());
        }
    }

    /**
     * Any running track is stopped and released first, so track -1 only silences the music. Tracks
     * 1, 2, 1000 and 1001 pick their own resources, and every other number falls back to music0.
     * audioManager must already be set by init; otherwise the volume step throws and the failure
     * is only logged.
     */
    public static void playMusic(int track, Context context)
    {
        try
        {
            if (musicPlayer != null)
            {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }

            if (track != -1)
            {
                if ( track == 1 )
                    musicPlayer = MediaPlayer.create(context, R.raw.music1);
                else if ( track == 2 )
                    musicPlayer = MediaPlayer.create(context, R.raw.music2);
                else if (track == 1000 )
                    musicPlayer = MediaPlayer.create(context, R.raw.music_solve);
                else if (track == 1001 )
                    musicPlayer = MediaPlayer.create(context, R.raw.music_glory);
                else
                    musicPlayer = MediaPlayer.create(context, R.raw.music0);

                float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float realVolume = streamVolume * musicVolume;
                if (realVolume > 0.99f)
                    realVolume = 0.99f;
                musicPlayer.setVolume(realVolume, realVolume);
                musicPlayer.setLooping(true);
                musicPlayer.start();
            }
        } catch (Exception e)
        {
            Log.e("Audio", "LoadMusic failed:" + e.toString());
        }

    }

    /**
     * Does nothing while audioManager is set, so repeated calls are cheap; after release it
     * rebuilds the pool, which mixes at most 9 streams at once. All loads share one try block, so
     * a failing asset skips the loads after it.
     */
    public static void init(Context context)
    {
        if (audioManager != null)
            return;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
            soundIds.clear();
        }
        if (soundPool == null)
            soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        try
        {
            soundIds.put(0, soundPool.load(context.getAssets().openFd("sounds/menuclick.mp3"), 0));
            soundIds.put(2, soundPool.load(context.getAssets().openFd("sounds/wheeltick.mp3"), 0));
            soundIds.put(3, soundPool.load(context.getAssets().openFd("sounds/win.mp3"), 0));
            soundIds.put(4, soundPool.load(context.getAssets().openFd("sounds/lose.mp3"), 0));
            soundIds.put(5, soundPool.load(context.getAssets().openFd("sounds/ping.mp3"), 0));
            soundIds.put(6, soundPool.load(context.getAssets().openFd("sounds/no.mp3"), 0));
            soundIds.put(7, soundPool.load(context.getAssets().openFd("sounds/5000.mp3"), 0));
            soundIds.put(8, soundPool.load(context.getAssets().openFd("sounds/congrat.mp3"), 0));
            soundIds.put(10, soundPool.load(context.getAssets().openFd("sounds/timeover.mp3"), 0));
        } catch (Exception e)
        {
            Log.e("Audio", e.toString());
        }
    }
}
