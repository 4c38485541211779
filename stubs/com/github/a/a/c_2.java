// Stand-in for an outside library (com.github.a.a), written from this app's calls (only
// TellaroActivity uses it); it is not that library's source.
package com.github.a.a;

/** Told of a piece of background work. */
public interface c_2 {
	void a(g worker);
}
