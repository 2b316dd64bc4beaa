/*
 * Checks the layout of the start screen after launch: a 4 by 12 board of buttons, the wheel's 13
 * items with their values, types and images, the running wheel demo, the three-entry main menu
 * with its colour, the Settings button bar, the background and the English language code.
 */
package talnelio.puski.eszkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsBoardWheelMenuAndButtonBar() throws Exception {
		MainActivity activity = Launcher.start();
		ViewGroup board = (ViewGroup) activity.findViewById(R.id.LinearLayoutBoard);
		assertEquals(4, board.getChildCount());
		for (int row = 0; row < 4; row++) {
			assertEquals(12, ((ViewGroup) board.getChildAt(row)).getChildCount());
			assertTrue(((ViewGroup) board.getChildAt(row)).getChildAt(0) instanceof Button);
		}
		// Wheel values in item order; other tests index this order to find an item, so it has to
		// match.
		double[] values = { 0, 5000, 1000, 500, 300, 250, 200, 150, 100, 50, 10, 0.5, 2 };
		assertEquals(values.length, activity.wheel.items.size());
		for (int i = 0; i < values.length; i++) {
			WheelView.WheelItem item = activity.wheel.items.get(i);
			assertEquals(values[i], item.value, 0);
			// The type rule by index: item 0 sets a constant, items 11 and 12 (0.5 and 2)
			// multiply, and every other item adds its value.
			assertEquals(i == 0 ? WheelView.WheelItemType.WHEEL_ITEM_TYPE_SETCONST : i > 10 ? WheelView.WheelItemType.WHEEL_ITEM_TYPE_MULTI : WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER, item.type);
			assertNotNull(item.image.getDrawable());
		}
		assertTrue(activity.wheel.isDemoRunning());
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.LinearLayoutMainButtons);
		String[] captions = { "1 player", "2 players", "Online" };
		assertEquals(captions.length, menu.getChildCount());
		for (int i = 0; i < captions.length; i++)
			assertEquals(captions[i], ((TextView) menu.getChildAt(i)).getText().toString());
		assertEquals(activity.getColor(R.color.menu_text_color_0), ((TextView) menu.getChildAt(0)).getCurrentTextColor());
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.LinearLayoutButtonBar);
		assertEquals("Settings", ((TextView) bar.getChildAt(0)).getText().toString());
		assertNotNull(activity.findViewById(R.id.LinearLayoutMain).getBackground());
		assertEquals("en", StringResources.languageCode);
	}
}
