/* Stand-in for AndEngine's FadeOutModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

/**
 * Alpha from 1 to 0.
 */
public class FadeOutModifier extends AlphaModifier {

	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}

	public FadeOutModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 1, 0, pEntityModifierListener);
	}
}
