/* Stand-in for AndEngine's TexturePackParseException (GLES2 TexturePacker extension), written for this project; not the library's code. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

import org.xml.sax.SAXException;

/**
 * A texture pack that could not be read.
 */
public class TexturePackParseException extends SAXException {

	private static final long serialVersionUID = 1L;

	public TexturePackParseException() {
		super();
	}

	public TexturePackParseException(final Exception pException) {
		super(pException);
	}
}
