/* Stand-in for AndEngine's SAXUtils (GLES2), written for this project; not the library's code. */
package org.andengine.util;

import org.xml.sax.Attributes;

/**
 * Helpers for reading SAX attributes.
 */
public final class SAXUtils {

	private SAXUtils() {
	}

	/** Throws IllegalArgumentException when the attribute is missing. */
	public static final String getAttributeOrThrow(final Attributes pAttributes, final String pAttributeName) {
		final String value = pAttributes.getValue(pAttributeName);
		if (value == null) {
			throw new IllegalArgumentException("No value found for attribute: '" + pAttributeName + "'");
		}
		return value;
	}
}
