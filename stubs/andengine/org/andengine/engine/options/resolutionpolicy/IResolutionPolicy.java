/* Stand-in for AndEngine's IResolutionPolicy (GLES2), written for this project; not the library's code. */
package org.andengine.engine.options.resolutionpolicy;

/** How the render surface is sized; the stand-in surface simply fills its layout. */
public interface IResolutionPolicy {
}
