package talnelio.puski.eszkerek;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The row of buttons under the menu row. It opens the screens beside the game: settings, high
 * scores, levels and statistics, and online the players, the online high scores and the chat.
 * Each button's tag is the string id of its caption, which MainActivity.openScreen switches on.
 */
public class ButtonBar implements View.OnClickListener {

	private final MainActivity activity;

	public ButtonBar(MainActivity activity) {
		this.activity = activity;
	}

	// rebuilds the row for the current game state
	public void refresh() {
		LinearLayout bar = activity.findViewById(R.id.LinearLayoutButtonBar);
		bar.removeAllViews();
		GameMessage state = activity.gameState;
		addButton(bar, R.string.IDS_SETTINGS);
		if (state.isOnlineGameState()) {
			addButton(bar, R.string.IDS_ONLINEGAME_PLAYERS);
			addButton(bar, R.string.IDS_HIGHSCORE);
			if (state.isOnlineGameGameState()) {
				addButton(bar, R.string.IDS_STATISTICS);
				if (activity.getSettings().isOnlineChat()) {
					addButton(bar, R.string.IDS_ONLINEGAME_CHAT);
					addButton(bar, R.string.IDS_ONLINEGAME_CHAT_HISTORY);
				}
			}
		} else {
			addButton(bar, R.string.IDS_HIGHSCORE);
			if (state != GameMessage.NO_GAME) {
				addButton(bar, R.string.IDS_LEVEL_LIST);
				addButton(bar, R.string.IDS_STATISTICS);
			}
		}
	}

	private void addButton(LinearLayout bar, int caption) {
		Button button = new Button(activity);
		button.setText(StringResources.getString(caption));
		button.setTag(caption);
		button.setOnClickListener(this);
		bar.addView(button);
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(0, 1.0);
		activity.openScreen((Integer) v.getTag());
	}
}
