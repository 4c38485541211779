// Stand-in for Apache Commons IO (org.apache.commons.io) under the hidden name the app uses, written
// from this app's calls; it hands on to the real commons-io and is not its source.
package org.apache.a.a;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** File helpers (real name: FileUtils). */
public final class a_2 {
	private a_2() {
	}

	/** Copies a file, making the destination's folder if needed. */
	public static void a(File source, File destination) throws IOException {
		FileUtils.copyFile(source, destination);
	}
}
