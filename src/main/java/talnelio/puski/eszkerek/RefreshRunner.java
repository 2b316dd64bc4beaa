/*
 * Holds one refresh request for the activity. run posts DeferredRefresh to a Handler on the
 * current thread's looper, so the refresh happens on a later message-loop pass.
 */
package talnelio.puski.eszkerek;

import android.os.Handler;

class RefreshRunner implements Runnable {
	final MainActivity activity;
	final GameMessage message;
	final boolean hideSplash;

	RefreshRunner(MainActivity activity, GameMessage message, boolean hideSplash) {
		this.activity = activity;
		this.message = message;
		this.hideSplash = hideSplash;
	}

	@Override
	public void run() {
		new Handler().post(new DeferredRefresh(this));
	}

}
