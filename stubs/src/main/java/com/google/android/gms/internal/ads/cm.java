// Stand-in for the ad/play-services SDK class of this name, not rebuilt: only the member l1 calls.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class cm {

	private static final String TAG = "Ads";

	public static void b(String message, Throwable error) {
		Log.e(TAG, message, error);
	}
}
