/*
 * Scrolls the parent's horizontal scroll view back to its left edge, as the runnable that
 * ScrollToLeftRunnable posts to the message queue.
 */
package talnelio.puski.eszkerek;

import android.widget.HorizontalScrollView;

class FullScrollRunnable implements Runnable 
{
	final ScrollToLeftRunnable parent;

	// -------------------------------------------------------------------------------
	FullScrollRunnable(ScrollToLeftRunnable parent) {
		this.parent = parent;
	}

	// -------------------------------------------------------------------------------
	@Override public void run() {
		// FOCUS_LEFT makes fullScroll jump to the start of the row, where the first menu button
		// sits.
		parent.scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
	}
}
