// Stand-in for the ad/play-services SDK class of this name, not rebuilt: only the members l1 calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class c_2 {

	public static abstract class b_2 {

		public abstract Drawable a();

		public abstract int b();

		public abstract double c();

		public abstract Uri d();

		public abstract int e();
	}
}
