/* Stand-in for AndEngine's IDisposable (GLES2), written for this project; not the library's code. */
package org.andengine.util;

import org.andengine.util.exception.AndEngineRuntimeException;

/**
 * Something that can be disposed once.
 */
public interface IDisposable {

	boolean isDisposed();

	void dispose() throws AlreadyDisposedException;

	/**
	 * Thrown by a second {@link IDisposable#dispose()}.
	 */
	public static class AlreadyDisposedException extends AndEngineRuntimeException {

		private static final long serialVersionUID = 1L;

		public AlreadyDisposedException() {
			super();
		}

		public AlreadyDisposedException(final String pMessage) {
			super(pMessage);
		}
	}
}
