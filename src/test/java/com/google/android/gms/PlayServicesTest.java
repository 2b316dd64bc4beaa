/*
 * Runs three Robolectric tests against the test application. The first asks for permission and
 * package answers about the app's own package. The other two feed an image wrapper a stub source:
 * first one that answers normally, then one that throws RemoteException on every call. Each test
 * then compares what the wrapper reports.
 */
package com.google.android.gms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.RemoteException;

import b.b.b.a.b.a_2;
import com.google.android.gms.common.n.b_2;
import com.google.android.gms.internal.ads.k1;
import com.google.android.gms.internal.ads.l1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

	@Test
	public void checksAnswerForOwnPackage() throws Exception {
		var app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		b_2 checks = new b_2(app);
		// VIBRATE is granted through the shadow first, so the next assertion expects GRANTED,
		// while READ_SMS, which is never granted, expects DENIED.
		shadowOf(app).grantPermissions("android.permission.VIBRATE");
		assertEquals(PackageManager.PERMISSION_GRANTED, checks.a("android.permission.VIBRATE"));
		assertEquals(PackageManager.PERMISSION_DENIED, checks.a("android.permission.READ_SMS", pkg));
		assertEquals(pkg, checks.a(pkg, 0).packageName);
		assertEquals(pkg, checks.b(pkg, 0).packageName);
		assertNotNull(checks.b(pkg));
		// An unknown package name is expected to throw NameNotFoundException rather than return
		// null.
		assertThrows(PackageManager.NameNotFoundException.class, () -> checks.b("no.such.pkg"));
		assertFalse(checks.a());
	}

	@Test
	public void imageTakesTheSourceAnswers() {
		var drawable = new ColorDrawable(0xff00ff00);
		Uri uri = Uri.parse("https://example.com/a.png");
		l1 image = new l1(new k1() {
			public a_2 R1() { return new b.b.b.a.b.b_2(drawable); }
			public Uri o() { return uri; }
			public double t0() { return 2.5; }
			public int getWidth() { return 320; }
			public int getHeight() { return 50; }
		});
		// assertSame, not assertEquals, so the drawable must come back as the very instance the
		// source wrapped.
		assertSame(drawable, image.a());
		assertEquals(uri, image.d());
		// A delta of 0 demands exactly 2.5.
		assertEquals(2.5, image.c(), 0);
		assertEquals(320, image.e());
		assertEquals(50, image.b());
	}

	@Test
	public void imageFallsBackWhenTheSourceFails() {
		l1 image = new l1(new k1() {
			public a_2 R1() throws RemoteException { throw new RemoteException(); }
			public Uri o() throws RemoteException { throw new RemoteException(); }
			public double t0() throws RemoteException { throw new RemoteException(); }
			public int getWidth() throws RemoteException { throw new RemoteException(); }
			public int getHeight() throws RemoteException { throw new RemoteException(); }
		});
		assertNull(image.a());
		assertNull(image.d());
		// With every source call failing, the expected fallbacks are null for both objects, 1.0
		// for the double and -1 for both ints.
		assertEquals(1.0, image.c(), 0);
		assertEquals(-1, image.e());
		assertEquals(-1, image.b());
	}
}
