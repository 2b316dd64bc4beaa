/*
 * Reacts to selections on the region spinner inside a dialog. A choice that differs from the saved
 * region opens a confirmation prompt; "yes" is handled by RegionConfirmListener and "no" by
 * RestoreSelectionListener.
 */
package talnelio.puski.eszkerek;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class RegionSpinnerListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;
	final AlertDialog dialog;
	final Spinner spinner;

	RegionSpinnerListener(MainActivity activity, AlertDialog dialog, Spinner spinner) {
		this.activity = activity;
		this.dialog = dialog;
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// RestoreSelectionListener sets this flag before its own setSelection call, so the
		// callback that selection causes is swallowed once instead of reopening the prompt.
		if (activity.ignoreNextSelection) {
			activity.ignoreNextSelection = false;
		} else {
			// indexOf returns -1 when the saved region is not among the localized labels, so any
			// position then differs and opens the prompt. Reselecting the current region does
			// nothing.
			int currentIndex = activity.regionCatalog.getLocalizedNames().indexOf(activity.settings.getRegionCode());
			if (position != currentIndex) {
				new AlertDialog.Builder(activity).setMessage(StringResources.getString(R.string.IDS_REGION_RESTART)).setCancelable(true).setPositiveButton(StringResources.getString(R.string.IDS_YES), new RegionConfirmListener(this, position)).setNegativeButton(StringResources.getString(R.string.IDS_NO), new RestoreSelectionListener(this, currentIndex)).show();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
