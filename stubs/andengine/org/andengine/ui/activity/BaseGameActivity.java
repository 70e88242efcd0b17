/* Stand-in for AndEngine's BaseGameActivity (GLES2), written for this project; not the library's code. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

/**
 * Activity that drives an engine through the Android lifecycle. There is no GL surface whose
 * creation would start the game, so onResume posts that step to the main looper: it runs after
 * the whole onResume chain (subclass code included) has returned. The first time it creates the
 * game (onCreateGame, then onResumeGame, which starts the engine); later it resumes a paused game.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface, IRendererListener {

	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;

	private boolean mGameCreated;
	private boolean mGamePaused = true;
	private boolean mResumed;

	private final Runnable mSurfaceReady = new Runnable() {
		@Override
		public void run() {
			BaseGameActivity.this.onSurfaceReady();
		}
	};

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onCreateEngine(this.onCreateEngineOptions());
		this.onSetContentView();
	}

	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		this.mRenderSurfaceView.onResume();
		this.mResumed = true;
		new Handler(Looper.getMainLooper()).post(this.mSurfaceReady);
	}

	private void onSurfaceReady() {
		if (!this.mResumed) {
			return;
		}
		if (!this.mGameCreated) {
			this.onCreateGame();
			this.mGameCreated = true;
			this.onResumeGame();
		} else if (this.mGamePaused) {
			this.onResumeGame();
		}
	}

	/** Loads the resources and sets the scene on the engine. */
	abstract void onCreateGame();

	@Override
	public synchronized void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		if (pHasWindowFocus && this.mGameCreated && this.mGamePaused) {
			this.onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mResumed = false;
		this.mRenderSurfaceView.onPause();
		if (!this.mGamePaused) {
			this.onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mEngine.stop();
		try {
			this.onDestroyResources();
		} catch (final Exception e) {
			Log.e("BaseGameActivity", "onDestroyResources failed", e);
		}
		this.onGameDestroyed();
	}

	@Override
	public synchronized void onResumeGame() {
		this.mEngine.start();
		this.mGamePaused = false;
	}

	@Override
	public synchronized void onPauseGame() {
		this.mGamePaused = true;
		this.mEngine.stop();
	}

	@Override
	public void onDestroyResources() throws Exception {
	}

	@Override
	public synchronized void onGameDestroyed() {
		this.mGameCreated = false;
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public void runOnUpdateThread(final Runnable pRunnable, final boolean pOnlyWhenEngineRunning) {
		this.mEngine.runOnUpdateThread(pRunnable, pOnlyWhenEngineRunning);
	}

	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.setContentView(this.mRenderSurfaceView, BaseGameActivity.createSurfaceViewLayoutParams());
	}

	protected static FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}
}
