/*
 * Handles declining a region change by moving the spinner back to the position that matched the
 * saved region.
 */
package talnelio.puski.eszkerek;

import android.content.DialogInterface;

class RestoreSelectionListener implements DialogInterface.OnClickListener {
	final int previousIndex;
	final RegionSpinnerListener spinnerListener;

	RestoreSelectionListener(RegionSpinnerListener spinnerListener, int previousIndex) {
		this.spinnerListener = spinnerListener;
		this.previousIndex = previousIndex;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The flag must be set before setSelection, so that RegionSpinnerListener skips the
		// selection callback this call triggers.
		spinnerListener.activity.ignoreNextSelection = true;
		spinnerListener.spinner.setSelection(previousIndex);
	}
}
