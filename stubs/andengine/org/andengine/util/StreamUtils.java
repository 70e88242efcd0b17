/* Stand-in for AndEngine's StreamUtils (GLES2), written for this project; not the library's code. */
package org.andengine.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for streams.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/** Closes the stream if not null; a failure to close is ignored. */
	public static final void close(final Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (final IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
