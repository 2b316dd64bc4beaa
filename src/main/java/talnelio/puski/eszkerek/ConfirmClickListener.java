/*
 * Handles the confirm button of a dialog: it clears the stored game preferences, then routes the
 * activity's onPreferencesCleared call with the remembered index through DelayedUpdate and
 * DelayedUpdateRun.
 */
package talnelio.puski.eszkerek;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final int index;

	ConfirmClickListener(MainActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameSaverLoader.clearPreferences(activity);
		activity.runOnUiThread(new DelayedUpdate(this));
	}
}
