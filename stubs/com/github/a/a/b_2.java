// Stand-in for an outside library (com.github.a.a), written from this app's calls (only
// TellaroActivity uses it); it is not that library's source.
package com.github.a.a;

/** A helper the activity holds; the app calls nothing on it. */
public class b_2 {
}
