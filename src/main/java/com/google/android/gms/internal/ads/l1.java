/*
 * Takes a snapshot of image fields from a k1 source once, at construction, and then serves them
 * from final fields. Each remote read is wrapped separately, so a RemoteException on one read only
 * leaves that field at its default: a null drawable or uri, a scale of 1.0, or a width and height
 * of -1.
 */
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

public final class l1 extends com.google.android.gms.ads.formats.c_2.b_2 {

	private final k1 source;

	private final Drawable drawable;

	private final Uri uri;

	private final double scale;

	private final int width;

	private final int height;

	public l1(k1 source) {
		Drawable drawable;
		Uri uri;
		this.source = source;
		try {
			// The source returns a wrapper that is unwrapped and cast to Drawable; a null wrapper
			// gives a null drawable without any exception.
			b.b.b.a.b.a_2 wrapper = this.source.R1();
			drawable = wrapper == null ? null : (Drawable) b.b.b.a.b.b_2.O(wrapper);
		} catch (RemoteException ex) {
			cm.b("", ex);
			drawable = null;
		}
		this.drawable = drawable;
		try {
			uri = this.source.o();
		} catch (RemoteException ex) {
			cm.b("", ex);
			uri = null;
		}
		this.uri = uri;
		// The default survives when t0() throws, because the assignment inside the try never
		// completes.
		double scale = 1.0d;
		try {
			scale = this.source.t0();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.scale = scale;
		int width = -1;
		try {
			width = this.source.getWidth();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.width = width;
		int height = -1;
		try {
			height = this.source.getHeight();
		} catch (RemoteException ex) {
			cm.b("", ex);
		}
		this.height = height;
	}

	@Override
	public final Drawable a() {
		return this.drawable;
	}

	/**
	 * b() reports the height and e() reports the width; the getter order does not follow the field
	 * order.
	 */
	@Override
	public final int b() {
		return this.height;
	}

	@Override
	public final double c() {
		return this.scale;
	}

	@Override
	public final Uri d() {
		return this.uri;
	}

	@Override
	public final int e() {
		return this.width;
	}
}
