/* Stand-in for AndEngine's RatioResolutionPolicy (GLES2), written for this project; not the library's code. */
package org.andengine.engine.options.resolutionpolicy;

/**
 * Keeps the surface at a width:height ratio. The stand-in surface fills the layout the activity
 * gives it, so the ratio is not used.
 */
public class RatioResolutionPolicy implements IResolutionPolicy {

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
