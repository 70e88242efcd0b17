/* Stand-in for AndEngine's OutOfCharactersException (GLES2), written for this project; not the library's code. */
package org.andengine.entity.text.exception;

import org.andengine.util.exception.AndEngineRuntimeException;

/**
 * Thrown when a text is given more characters than it was made with.
 */
public class OutOfCharactersException extends AndEngineRuntimeException {

	private static final long serialVersionUID = 1L;

	public OutOfCharactersException(final String pMessage) {
		super(pMessage);
	}
}
