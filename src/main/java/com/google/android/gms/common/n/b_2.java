/*
 * Wraps a Context to answer package and permission queries, forwarding each call to the context or
 * to its PackageManager with nothing cached. The no-argument a() decides whether the current
 * Binder caller is an instant app. When that caller is this same process, it hands the decision to
 * a_2.a.
 */
package com.google.android.gms.common.n;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.l;

public class b_2 {

	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	/**
	 * Checks the permission for the current IPC caller, or for this process when no IPC is in
	 * progress.
	 */
	public int a(String permission) {
		return this.context.checkCallingOrSelfPermission(permission);
	}

	public int a(String permission, String packageName) {
		return this.context.getPackageManager().checkPermission(permission, packageName);
	}

	public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	public boolean a() {
		String nameForUid;
		if (Binder.getCallingUid() == android.os.Process.myUid()) {
			return a_2.a(this.context);
		}
		// For a caller from another uid the answer is false unless l.k() is true and the package
		// manager can map the calling uid to a name. Only then is that package asked whether it is
		// an instant app.
		if (!l.k() || (nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) == null) {
			return false;
		}
		return this.context.getPackageManager().isInstantApp(nameForUid);
	}

	public PackageInfo b(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getPackageInfo(packageName, flags);
	}

	/**
	 * The ApplicationInfo is fetched first with flags 0, so an unknown package throws
	 * NameNotFoundException before any label lookup.
	 */
	public CharSequence b(String packageName) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
	}
}
