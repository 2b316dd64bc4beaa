// Stand-in for the ad/play-services SDK interface of this name, not rebuilt: only the members l1 calls.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.RemoteException;

public interface k1 {

	b.b.b.a.b.a_2 R1() throws RemoteException;

	Uri o() throws RemoteException;

	double t0() throws RemoteException;

	int getWidth() throws RemoteException;

	int getHeight() throws RemoteException;
}
