/*
 * Reaches back through DelayedUpdate to the listener's activity and index, and reports that the
 * preferences were cleared.
 */
package talnelio.puski.eszkerek;

class DelayedUpdateRun  implements Runnable {
	final DelayedUpdate update;

	DelayedUpdateRun(DelayedUpdate update) {
		this.update = update;
	}

	@Override
	public void run() {
		update.listener.activity.onPreferencesCleared(update.listener.index);
	}
}
