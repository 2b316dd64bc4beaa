/*
 * Counts down a turn's seconds in a TextView, and keeps the time used when stopped so that a later
 * restart carries on from what remains. start sets the budget and clears the warning flag, stop
 * cancels the CountDownTimer and subtracts the whole seconds used from seconds, and restartTimer
 * resumes with that remainder. Each tick works out the shown value from startTime and the wall
 * clock, and the activity is told once when under 10 s remain and again when time runs out.
 * ignoreNextStart makes one following start do nothing.
 */
package talnelio.puski.eszkerek;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class OnlineTimer {
	TextView						timerText	= null;
	MainActivity				activity	= null;
	int									seconds		= 0;
	CountDownTimer			timer			= null;
	long 								startTime = 0;
	boolean             warned = false;
	
	/**
	 * Grows the timer text fivefold around its centre.
	 */
	private final ScaleAnimation warnAnimation = new ScaleAnimation(1, 5, 1, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	
	
	// -------------------------------------------------------------------------------------------
	public OnlineTimer(TextView timerText, MainActivity activity ) {
		this.timerText = timerText;
		this.activity = activity;
		// Three 100 ms passes in alternating direction, so the pulse lasts about 300 ms.
		warnAnimation.setDuration(100);
		warnAnimation.setRepeatCount(2);
		warnAnimation.setRepeatMode(Animation.REVERSE);
	}

	// -------------------------------------------------------------------------------------------
	private void startTimer() {
		startTime = System.currentTimeMillis();
		// The budget in milliseconds, ticking every second: 30 seconds gives 30000 ms. A budget of
		// 0 or less goes straight to onFinish.
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onFinish() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("OnlineTimer"," finish:"+seconds);
						// The display is forced to 0 before the activity is told that time is up.
						timerText.setText(Integer.toString(0));
						activity.onTimerFinished();
					}
				});
			}
			@Override
			public void onTick(long millisUntilFinished) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Update display with remaining time
						long now = System.currentTimeMillis();
						// Whole seconds since startTime drive the display, not
						// millisUntilFinished: with 30 s and 12.7 s passed, usedSec is 12 and 18
						// shows; the warning fires at 21 s used, when 9 shows.
						int usedSec = (int)(( now - startTime ) / 1000);
						timerText.setText(Integer.toString(Math.max((seconds - usedSec), 0)));
						// Fires once when under 10 s remain. Only start resets warned, so a
						// resumed timer does not warn again.
						if( !warned && Math.max((seconds - usedSec),0) < 10 ) {
	            timerText.startAnimation(warnAnimation);
	            warned = true;
	            activity.onTimerWarning();
            }
					}
				});
			}
		}.start();
	}

	// -------------------------------------------------------------------------------------------
	public void restartTimer() {
  	// Neither cancels a timer nor resets warned; after stop, seconds holds what remains, so
  	// counting continues from there with a fresh startTime.
  	startTimer();
  }
	
	/**
	 * Set by ignoreNextStart and cleared by the start call it swallows.
	 */
	boolean skipNextStart = false;
	
	// -------------------------------------------------------------------------------------------
	public void start(int seconds) {
		// restart the timer based on seconds left
		try {
			// ignoreNextStart turns exactly one following start call into a no-op, and its
			// seconds argument is ignored.
			if(skipNextStart) {
				skipNextStart = false;
			} else {
				// Cancelling first keeps two timers from writing to the same text.
				if(timer != null)
					timer.cancel();
				this.seconds = seconds;
				warned = false;
				startTimer();
			}
		} catch(Exception e) {
			// Any failure is logged and swallowed, so start never throws to its caller.
			Log.e("OnlineTimer","!!!!!!!!!! Start: " + e.toString());
		}
	}
	
	// -------------------------------------------------------------------------------------------
	public void clearDisplay() {
		timerText.setText("");
  }
	
	// -------------------------------------------------------------------------------------------
	public void ignoreNextStart() {
	  skipNextStart = true;
  }

	// -------------------------------------------------------------------------------------------
	public void stop() {
		try {
			if(timer != null) {
				// Cancelling and time accounting run on the UI thread, so when stop is called from
				// elsewhere they happen later, not before it returns.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						timer.cancel();
						// save the used time
						long now = System.currentTimeMillis();
						// Only whole seconds are deducted: started with 30 and stopped after 12.9
						// s, usedSec is 12 and seconds becomes 18.
						int usedSec = (int)(( now - startTime ) / 1000);
						OnlineTimer.this.seconds -= Math.max(usedSec, 0);
						// A later stop that finds timer null only logs.
						timer = null;
					}
				});
			} else
				Log.i("OnlineTimer","!!!!!!!!!!!!!! Stop() called when _timer is null");
		} catch(Exception e) {
			Log.e("OnlineTimer","!!!!!!!!!! Stop: " + e.toString());
		}
	}

}
