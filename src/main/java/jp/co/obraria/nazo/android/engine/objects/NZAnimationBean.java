/*
 * Holds the frame regions, the delay in seconds between frames and the number of passes that
 * NZActionSprite reads when it runs a frame animation.
 */
package jp.co.obraria.nazo.android.engine.objects;

import java.util.ArrayList;

import org.andengine.opengl.texture.region.ITextureRegion;

public class NZAnimationBean {
	private ArrayList<ITextureRegion> frames;
	private float delay;
	private int repeat;
	private int frameCount;

	public NZAnimationBean(ArrayList<ITextureRegion> frames) {
		// frameCount is fixed here, and later changes to the shared list do not update it.
		this.frameCount = frames.size();
		this.frames = frames;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}

	public float getDelay() {
		return delay;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public ArrayList<ITextureRegion> getFrames() {
		return frames;
	}

}
