/*
 * Applies a confirmed region change: it saves the selected region's localized label in the
 * settings, dismisses the region dialog, and then finishes the activity on the UI thread.
 */
package talnelio.puski.eszkerek;

import android.content.DialogInterface;

class RegionConfirmListener implements DialogInterface.OnClickListener {
	final RegionSpinnerListener spinnerListener;
	final int selectedIndex;

	RegionConfirmListener(RegionSpinnerListener spinnerListener, int selectedIndex) {
		this.spinnerListener = spinnerListener;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// selectedIndex is a spinner position used as an index into localizedNames, so the spinner
		// entries must be in the same order as that list.
		spinnerListener.activity.settings.setRegion(spinnerListener.activity.regionCatalog.getLocalizedNames().get(selectedIndex));
		spinnerListener.dialog.dismiss();
		spinnerListener.activity.runOnUiThread(new FinishRunnable(this));
	}

}
