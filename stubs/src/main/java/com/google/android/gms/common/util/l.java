// Stand-in for the ad/play-services SDK class of this name, not rebuilt: only the member b_2 calls.
package com.google.android.gms.common.util;

import android.os.Build;

public final class l {

	public static boolean k() {
		return Build.VERSION.SDK_INT >= 26;
	}
}
