// Stand-in for the slf4j logging API (org.slf4j) under the hidden names the app uses, written from
// this app's calls; it hands on to the real slf4j-api and is not its source.
package org.a;

import org.slf4j.Logger;

/** A logger (real name: Logger). */
public final class c_2 {
	private final Logger logger;

	c_2(Logger logger) {
		this.logger = logger;
	}

	/** Logs an error with its cause. */
	public void a(String message, Throwable cause) {
		logger.error(message, cause);
	}
}
