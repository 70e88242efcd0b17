/* Stand-in for AndEngine's AndEngineRuntimeException (GLES2), written for this project; not the library's code. */
package org.andengine.util.exception;

/**
 * Base of the engine's unchecked exceptions.
 */
public class AndEngineRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AndEngineRuntimeException() {
		super();
	}

	public AndEngineRuntimeException(final String pMessage) {
		super(pMessage);
	}

	public AndEngineRuntimeException(final Throwable pThrowable) {
		super(pThrowable);
	}

	public AndEngineRuntimeException(final String pMessage, final Throwable pThrowable) {
		super(pMessage, pThrowable);
	}
}
