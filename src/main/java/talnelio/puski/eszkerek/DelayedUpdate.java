/*
 * Posts DelayedUpdateRun to a Handler on the current thread's looper, so the callback runs on a
 * later message-loop pass instead of immediately.
 */
package talnelio.puski.eszkerek;

import android.os.Handler;

class DelayedUpdate implements Runnable {
	final ConfirmClickListener listener;

	DelayedUpdate(ConfirmClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		new Handler().post(new DelayedUpdateRun(this));
	}

}
