// Stand-in for the ad/play-services SDK interface of this name, not rebuilt: only what l1 uses (a marker for a wrapped object).
package b.b.b.a.b;

public interface a_2 {
}
