/*
 * Last link of the RefreshRunner chain: it refreshes the activity with the stored message and
 * splash flag, always passing false as the third argument.
 */
package talnelio.puski.eszkerek;

class DeferredRefresh implements Runnable {
	final RefreshRunner runner;

	DeferredRefresh(RefreshRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		runner.activity.refresh(runner.message, runner.hideSplash, false);
	}
}
