// Stand-in for the ad/play-services SDK class of this name, not rebuilt: only the member b_2 calls.
package com.google.android.gms.common.n;

import android.content.Context;

import com.google.android.gms.common.util.l;

public final class a_2 {

	public static boolean a(Context context) {
		if (!l.k()) {
			return false;
		}
		return context.getPackageManager().isInstantApp();
	}
}
