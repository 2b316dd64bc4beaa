/*
 * Drives the app under Robolectric to check that settings chosen in the menu take effect at once
 * and are read back from stored preferences after the activity is destroyed and started again. The
 * last test reads the raw stored settings string to check where its fields sit.
 */
package talnelio.puski.eszkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void optionsTakeEffectAndSurviveARestart() throws Exception {
		MainActivity activity = Launcher.start();
		Launcher.click(activity, "Settings");
		// The asserts expect a click to change the value its label names: "Mute: No" turns sound
		// off, "Mute: Yes" turns it back on, and "Sound: Yes" turns it off.
		Launcher.click(activity, "Mute: No");
		assertFalse(SoundPlayer.soundEnabled);
		Launcher.click(activity, "Mute: Yes");
		assertTrue(SoundPlayer.soundEnabled);
		Launcher.click(activity, "Sound: Yes");
		assertFalse(SoundPlayer.soundEnabled);
		// Flags shown as Yes turn off and those shown as No turn on, and numbers go up by one, so
		// after the restart volume 1 reads 2, song 0 reads 1 and skin 0 gives theme 1.
		for (String option : new String[] { "Music: Yes", "Volume: 1", "Song: 0", "Speech: Yes", "Random wheel: No", "Quick spin: No", "Online chat: Yes", "Skin: 0" })
			Launcher.click(activity, option);
		assertEquals(1, activity.board.theme);
		assertEquals(1, activity.wheel.items.get(0).theme);
		assertEquals(activity.getColor(R.color.menu_text_color_1), ((android.widget.TextView) ((android.view.ViewGroup) activity.findViewById(R.id.LinearLayoutMainButtons)).getChildAt(0)).getCurrentTextColor());
		// A new activity is started so that the asserts below can see only what was stored.
		Launcher.controller.pause().stop().destroy();
		MainActivity again = Launcher.start();
		SoundSettings settings = again.settings;
		assertFalse(settings.isSound() || settings.isMusicOn() || settings.isSpeech() || settings.isOnlineChat() || settings.isMute());
		assertTrue(settings.isRandomWheel() && settings.isQuickSpin());
		assertEquals(2, settings.getMusicVolume());
		assertEquals(1, settings.getMusicSong());
		assertEquals(1, again.board.theme);
	}

	@Test
	public void aNewRegionIsAskedStoredAndUsedAfterARestart() throws Exception {
		MainActivity activity = Launcher.start();
		Launcher.click(activity, "Settings");
		Launcher.click(activity, "Region: English (US)");
		Launcher.click(activity, "Magyar");
		// Picking a language only asks first. "No" keeps the old region and the activity, while
		// "Yes" finishes the activity so that the next start uses the new region.
		assertTrue(Launcher.screen(activity).contains("The game restarts in the new region. Change it?"));
		Launcher.click(activity, "No");
		assertFalse(activity.isFinishing());
		assertEquals("eng-US", activity.settings.getRegionCode());
		Launcher.click(activity, "Magyar");
		Launcher.click(activity, "Yes");
		assertTrue(activity.isFinishing());
		Launcher.controller.pause().stop().destroy();
		MainActivity again = Launcher.start();
		assertEquals("hun", again.settings.getRegionCode());
		assertEquals("hu", StringResources.languageCode);
		Launcher.click(again, "1 player");
		assertTrue(again.vowels.contains("Á"));
		// The first puzzle must match a hun line of the puzzle file by both category and solution.
		assertTrue(new String(Files.readAllBytes(Paths.get("stubs/puzzles.txt")), "UTF-8").contains("hun|" + again.puzzles.get(0).category + "|" + again.solutionText()));
	}

	@Test
	public void settingsStringKeepsItsPositionsForShortAndLongRegions() throws Exception {
		MainActivity activity = Launcher.start();
		SoundSettings settings = new SoundSettings(activity);
		settings.setMusicVolume(5);
		settings.setMusicSong(3);
		settings.setSkin(2);
		// The later asserts expect skin 9 to be ignored, which leaves skin 2.
		settings.setSkin(9);
		settings.setQuickSpin(true);
		settings.setRegion("eng-US");
		assertEquals("0115031002eng-US11", stored(activity));
		settings.setRegion("hun");
		// A three-letter region is padded with XXX to six characters, so the two trailing flags
		// keep their places.
		assertEquals("0115031002hunXXX11", stored(activity));
		SoundSettings loaded = new SoundSettings(activity);
		loaded.load(false);
		assertEquals("hun", loaded.getRegionCode());
		// Online chat is never set here, so it is expected to be on by default.
		assertTrue(loaded.isQuickSpin() && loaded.isOnlineChat());
		assertEquals(2, loaded.getSkin());
		settings.setRegion("");
		loaded.load(false);
		// An empty region counts as no region, and the region code then falls back to eng-US.
		assertFalse(loaded.hasRegion());
		assertEquals("eng-US", loaded.getRegionCode());
	}

	/**
	 * Returns the raw string stored under SSOUND, or an empty string if nothing is stored.
	 */
	private static String stored(MainActivity activity) {
		return activity.getPreferences(Context.MODE_PRIVATE).getString("SSOUND", "");
	}
}
