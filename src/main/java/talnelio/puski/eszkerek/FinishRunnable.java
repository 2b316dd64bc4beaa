/*
 * Finishes the activity that owns the region spinner; RegionConfirmListener runs it on the UI
 * thread after saving a new region.
 */
package talnelio.puski.eszkerek;

class FinishRunnable  implements Runnable {
	final RegionConfirmListener confirm;

	FinishRunnable(RegionConfirmListener confirm) {
		this.confirm = confirm;
	}

	@Override
	public void run() {
			confirm.spinnerListener.activity.finish();
	}
}
