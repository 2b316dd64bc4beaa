/*
 * Runs on the UI thread after the menu row is rebuilt and posts a FullScrollRunnable that scrolls
 * the stored view to its left end.
 */
package talnelio.puski.eszkerek;

import android.os.Handler;
import android.widget.HorizontalScrollView;

class ScrollToLeftRunnable implements Runnable 
{
	/**
	 * new Handler() binds to the looper of the thread that calls run, the UI thread under
	 * runOnUiThread, so the scroll runs there too.
	 */
	final HorizontalScrollView scrollView;
	
	// -------------------------------------------------------------------------------
	ScrollToLeftRunnable(MenuButtons menuButtons, HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	// -------------------------------------------------------------------------------
	@Override public void run() {
		// defer the scroll to a later pass of the message loop
		new Handler().post(new FullScrollRunnable(this));
	}
}
