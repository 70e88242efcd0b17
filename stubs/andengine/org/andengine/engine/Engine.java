/* Stand-in for AndEngine's Engine (GLES2), written for this project; not the library's code. */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the game on an update thread while started. Each frame: queued touch events, then the
 * runOnUpdateThread runnables (FIFO), then the engine's update handlers, then the scene update,
 * then a draw pass with a GLState that does no GL work. A frame holds the engine's monitor, so
 * code on another thread can keep frames out with synchronized (engine).
 */
public class Engine implements View.OnTouchListener {

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private final ConcurrentLinkedQueue<TouchEvent> mTouchEvents = new ConcurrentLinkedQueue<TouchEvent>();
	private final GLState mGLState = new GLState();
	private final Object mThreadLock = new Object();
	private final long mFrameNanos;
	private final boolean mFixedStep;

	private volatile Scene mScene;
	private volatile Thread mUpdateThread;

	public Engine(final EngineOptions pEngineOptions) {
		this(pEngineOptions, 60, false);
	}

	/** A fixed step advances every frame by exactly 1 / frames-per-second seconds. */
	Engine(final EngineOptions pEngineOptions, final int pFramesPerSecond, final boolean pFixedStep) {
		this.mCamera = pEngineOptions.getCamera();
		this.mFrameNanos = 1000000000L / pFramesPerSecond;
		this.mFixedStep = pFixedStep;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	/** Runs the runnable at the start of the next frame; nothing runs while the engine is stopped. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	/** Both forms wait for the next frame, since no frame runs while the engine is stopped. */
	public void runOnUpdateThread(final Runnable pRunnable, final boolean pOnlyWhenEngineRunning) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	public void start() {
		synchronized (this.mThreadLock) {
			if (this.mUpdateThread != null) {
				return;
			}
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Engine.this.loop();
				}
			}, "UpdateThread");
			thread.setDaemon(true);
			this.mUpdateThread = thread;
			thread.start();
		}
	}

	/** The update thread ends after the frame in progress, if any. */
	public void stop() {
		synchronized (this.mThreadLock) {
			this.mUpdateThread = null;
		}
	}

	/**
	 * Queues the touch for the next frame, converted from surface to camera (scene) coordinates.
	 * Touches that come while the engine is stopped are dropped.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (this.mUpdateThread == null) {
			return true;
		}
		final float scaleX = pView.getWidth() > 0 ? this.mCamera.getWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? this.mCamera.getHeight() / pView.getHeight() : 1;
		final MotionEvent copy = MotionEvent.obtain(pMotionEvent);
		final int masked = pMotionEvent.getActionMasked();
		final int action = masked == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN
				: masked == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : masked;
		final boolean single = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP;
		final int first = single ? pMotionEvent.getActionIndex() : 0;
		final int last = single ? first : pMotionEvent.getPointerCount() - 1;
		for (int i = first; i <= last; i++) {
			this.mTouchEvents.add(new EngineTouchEvent(this.mCamera.getXMin() + pMotionEvent.getX(i) * scaleX,
					this.mCamera.getYMin() + pMotionEvent.getY(i) * scaleY, action, pMotionEvent.getPointerId(i), copy));
		}
		return true;
	}

	private void loop() {
		final Thread self = Thread.currentThread();
		long last = System.nanoTime();
		try {
			while (this.mUpdateThread == self) {
				final long now = System.nanoTime();
				final float seconds = this.mFixedStep ? this.mFrameNanos / 1e9f : (now - last) / 1e9f;
				last = now;
				synchronized (this) {
					this.onFrame(seconds);
				}
				final long rest = this.mFrameNanos - (System.nanoTime() - now);
				if (rest > 0) {
					Thread.sleep(rest / 1000000L, (int) (rest % 1000000L));
				}
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final RuntimeException | Error e) {
			// As on a device, an error on the update thread ends the game: it is thrown again on
			// the main thread.
			Log.e("Engine", "update thread failed", e);
			synchronized (this.mThreadLock) {
				if (this.mUpdateThread == self) {
					this.mUpdateThread = null;
				}
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (e instanceof Error) {
						throw (Error) e;
					}
					throw (RuntimeException) e;
				}
			});
		}
	}

	private void onFrame(final float pSecondsElapsed) {
		final Scene scene = this.mScene;
		for (TouchEvent touchEvent; (touchEvent = this.mTouchEvents.poll()) != null;) {
			if (scene != null) {
				scene.onSceneTouchEvent(touchEvent);
			}
		}
		// Only the runnables queued before this frame run in it; ones they queue wait a frame.
		final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
		for (Runnable runnable; (runnable = this.mUpdateThreadRunnables.poll()) != null;) {
			runnables.add(runnable);
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler updateHandler : this.mUpdateHandlers) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
			scene.onDraw(this.mGLState, this.mCamera);
		}
	}

	/** A touch event filled in by the engine. */
	private static class EngineTouchEvent extends TouchEvent {
		EngineTouchEvent(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
			this.mX = pX;
			this.mY = pY;
			this.mAction = pAction;
			this.mPointerID = pPointerID;
			this.mMotionEvent = pMotionEvent;
		}
	}
}
