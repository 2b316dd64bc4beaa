package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

public final class l1 extends com.google.android.gms.ads.formats.c_2.b_2 {

	private final k1 a;

	private final Drawable b_4;

	private final Uri c;

	private final double d;

	private final int e;

	private final int f;

	public l1(k1 source) {
		Drawable drawable;
		Uri uri;
		this.a = source;
		try {
			b.b.b.a.b.a_2 wrapper = this.a.R1();
			drawable = wrapper == null ? null : (Drawable) b.b.b.a.b.b_2.O(wrapper);
		} catch (RemoteException ex) {
			cm.b("", ex);
			drawable = null;
		}
		this.b_4 = drawable;
		try {
			uri = this.a.o();
		} catch (RemoteException ex) {
			cm.b("", ex);
			uri = null;
		}
		this.c = uri;
		double scale = 1.0d;
		try {
			scale = this.a.t0();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.d = scale;
		int width = -1;
		try {
			width = this.a.getWidth();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.e = width;
		int height = -1;
		try {
			height = this.a.getHeight();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.f = height;
	}

	@Override
	public final Drawable a() {
		return this.b_4;
	}

	@Override
	public final int b() {
		return this.f;
	}

	@Override
	public final double c() {
		return this.d;
	}

	@Override
	public final Uri d() {
		return this.c;
	}

	@Override
	public final int e() {
		return this.e;
	}
}
