/* Stand-in for AndEngine's AudioOptions (GLES2), written for this project; not the library's code. */
package org.andengine.engine.options;

/**
 * Audio flags of the engine options. The project plays sound through Android media, so nothing
 * reads them.
 */
public class AudioOptions {

	public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
		return this;
	}

	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		return this;
	}
}
