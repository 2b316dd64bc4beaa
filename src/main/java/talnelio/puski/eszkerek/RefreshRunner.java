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
		Handler handler = new Handler();
		DeferredRefresh runnable= new DeferredRefresh(this);
		handler.post(runnable);
	}

}
