// Stand-in for the slf4j logging API (org.slf4j) under the hidden names the app uses, written from
// this app's calls; it hands on to the real slf4j-api and is not its source.
package org.a;

import org.slf4j.LoggerFactory;

/** Gives loggers (real name: LoggerFactory). */
public final class d {
	private d() {
	}

	/** @return the logger named after the class */
	public static c_2 a(Class<?> type) {
		return new c_2(LoggerFactory.getLogger(type));
	}
}
