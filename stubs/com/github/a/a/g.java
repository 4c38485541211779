// Stand-in for an outside library (com.github.a.a), written from this app's calls (only
// TellaroActivity uses it); it is not that library's source.
package com.github.a.a;

/** A piece of background work that can be stopped. */
public interface g {
	/** Stops the work. */
	void a();
}
