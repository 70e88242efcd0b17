/* Stand-in for AndEngine's FadeInModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

/**
 * Alpha from 0 to 1.
 */
public class FadeInModifier extends AlphaModifier {

	public FadeInModifier(final float pDuration) {
		super(pDuration, 0, 1);
	}

	public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 0, 1, pEntityModifierListener);
	}
}
