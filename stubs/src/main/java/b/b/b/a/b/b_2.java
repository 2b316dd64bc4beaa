// Stand-in for the ad/play-services SDK class of this name, not rebuilt: only the member l1 calls, plus a constructor to wrap an object.
package b.b.b.a.b;

public final class b_2 implements a_2 {

	private final Object a;

	public b_2(Object object) {
		this.a = object;
	}

	public static Object O(a_2 wrapper) {
		if (wrapper instanceof b_2) {
			return ((b_2) wrapper).a;
		}
		throw new IllegalArgumentException("not a wrapped object: " + wrapper);
	}
}
