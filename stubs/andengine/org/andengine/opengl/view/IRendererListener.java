/* Stand-in for AndEngine's IRendererListener (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.view;

/**
 * The party a render surface reports to. Without GL there are no surface events to report.
 */
public interface IRendererListener {
}
