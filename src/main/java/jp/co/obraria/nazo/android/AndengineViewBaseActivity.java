/*
 * Hosts the game's AndEngine scene stack and lays it out in portrait with native overlays. NZScene
 * objects are kept on a stack and attached as children of one AndScene. pushScene and removeScene
 * keep four things in step: touch enabling, slide animations, each scene's native overlay view in
 * frameLayout and sprite-sheet unloading. Android callbacks pass window focus and lifecycle events
 * to every stacked scene, the music controller and status saving. onSetContentView centres a
 * 640:960 game area between two mask images. Overlay views are only touched through runOnUiThread.
 */
package jp.co.obraria.nazo.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import inapp.billing.util.IabHelper;
import inapp.billing.util.IabResult;
import inapp.billing.util.NZAPPBillingConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import jp.co.obraria.nazo.android.engine.objects.NZItemEffect;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public abstract class AndengineViewBaseActivity extends SimpleBaseGameActivity implements NZAPPBillingConstant {

	public static final int CAMERA_WIDTH = 640,CAMERA_HEIGHT = 960;
	/**
	 * Stay equal to the camera size unless reassigned elsewhere, so getScaledValue and getRawValue
	 * return v unchanged until then.
	 */
	public static int DISPLAY_WIDTH = CAMERA_WIDTH,DISPLAY_HEIGHT = CAMERA_HEIGHT;
	protected Camera mCamera;

	protected AndScene mMainScene;
	/**
	 * Iterates bottom to top and the top is the scene shown; index 0 is the first scene pushed.
	 */
	Stack<NZScene> sceneList = new Stack<NZScene>();
	private boolean finishFlag = true;
	private ArrayList<String> retainList = new ArrayList<String>();
	static public final String SPLASH = "Splash";
	static public final String COVER  = "Cover";
	public static final String LANGUAGE_SETTING_KEY = "isInfoActivityFirstLaunch";
	public static final String FIRST_INFOLAUNCH_KEY = "isInfoActivityFirstLaunch";
	public static final int RELEASED_ACT = 10;
	public static final String FIRST_APPLAUNCH_KEY = "isAppFirstLaunch";
	
	public static final String ACTIVITY_FROM = "activityfrom";
	
	/**
	 * The covered scene's overlay view is removed here and re-added by removeScene when this scene
	 * is removed while on top. setTouchEventEnable(false, s) disables every other registered
	 * TouchEnable area and re-enables only s. A null scene is ignored.
	 */
	public void pushScene(NZScene s) {
		if (s != null) {
			if(sceneList.size() > 0){
				NZScene reload_current =  this.sceneList.peek(); 
				if(reload_current != null){
					removeNativeView(reload_current); 
				}
			}
			sceneList.push(s);
			if (mMainScene != null) {
				mMainScene.setTouchEventEnable(false,s);
			
				mMainScene.attachChild(s);
				mMainScene.registerTouchArea(s);
			}
			setPushAnimation(s);
		}
	}

	/**
	 * Runs only after s has left sceneList, so s itself does not keep its sheets loaded; a sheet
	 * still used by any stacked scene or listed in retainList is kept.
	 */
	private void unloadSpriteSheets(NZScene s) {
		ArrayList<String> beUnloadList = new ArrayList<String>();
		for (String n:s.getUsedSpriteSheets()){
			if(!needSpriteSheet(n)){
				beUnloadList.add(n);
			}
		}
		for (String name:beUnloadList){
			SpriteSheetLoader.unloadSpriteSheet(name);
		}
	}
	
	private boolean needSpriteSheet(String name) {
		if(retainList.contains(name)){
			return true;
		}else{
			for(NZScene s:sceneList){
				for (String n:s.getUsedSpriteSheets()){
					if(n.equals(name)){
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	protected Scene onCreateScene() {
		mEngine.registerUpdateHandler(new FPSLogger());

		mMainScene = new AndScene();

		mMainScene.setBackground(new Background(0, 0, 0));

		setObjects();

		return mMainScene;
	}

	protected void setObjects() {
	}

	private void setPushAnimation(final NZScene s) {
		if (s.getPushType() != NZScene.PushType.NONE) {
			// The duration scales with height: a 960-high scene takes 1/3840*960 = 0.25 s, the
			// same as the pop animation.
			float duration = 1f / 3840 * s.getHeight();
			s.setPosition(0, s.getHeight());
			// UP slides from +height to 0 and any other type from -height to 0. The overlay is
			// added only when the slide finishes.
			s.registerEntityModifier(new MoveYModifier(duration,
					(s.getPushType() == NZScene.PushType.UP) ? s.getHeight()
							: -s.getHeight(), 0, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							if(s.isOverlayViewExist()){
								// Modifier callbacks run on the engine thread, so the view change
								// is posted to the UI thread.
								setNativeViewVisibility(s, View.VISIBLE);	
							}
							addNativeLayout(s);
						}

					}, EaseSineInOut.getInstance()));
		} else {
			addNativeLayout(s);
		}
	}

	private void setNativeViewVisibility(final NZScene s,final int visible) {
		Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				s.getOverLayView().setVisibility(visible);
			}
		});
	}

	/**
	 * With no overlay, onPushed is called at once. Otherwise this polls every 10 ms until the
	 * scene's overlay view exists, attaches it, then calls onPushed. If interrupted, it proceeds
	 * with whatever getOverLayView returns.
	 */
	private void addNativeLayout(NZScene s) {
		if(!s.isOverlayViewExist()){
			s.onPushed();
			return;
		}
		try {
			while (s.getOverLayView() == null) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		addNativeView(s.getOverLayView());
	
		s.onPushed();
	}

	/**
	 * Counts from the top: with 3 scenes, index 0 is the top and index 2 the bottom; an index
	 * outside 0..size-1 throws.
	 */
	public NZScene getScene(int index) {
		return sceneList.get(sceneList.size() - 1 - index);
	}

	public void removeScene(NZScene s) {
		if (s != null) {
			// Checked before removal, since afterwards peek would return the next scene.
			boolean wasTop = !sceneList.isEmpty() && sceneList.peek() == s;
			sceneList.remove(s);
			mMainScene.unregisterTouchArea(s);
	
			s.beforePop();
			if(sceneList.size() != 0){
				// The new top has its touch re-enabled directly, whether or not the global disable
				// from pushScene is still in force.
				NZScene beingShow =  this.sceneList.peek(); // next scene to show
				if(beingShow != null){
					if(beingShow instanceof TouchEnable){
						((TouchEnable) beingShow).setEnable(true);
					}
				}
			}
	
			removeNativeView(s);
			// With a pop animation, unloading and entity removal wait for the slide to finish;
			// without one they happen at once.
			if (s.getPopType() != NZScene.PushType.NONE) {
				setPopAnimation(s);
			} else {
				unloadSpriteSheets(s);
				Utils.removeEntity(s);
			}
			// An empty stack restores the saved touch states of the base scene's areas. A removed
			// non-top scene leaves the top's overlay alone.
			if (sceneList.size() == 0) {
				mMainScene.setTouchEventEnable(true,null);
			}else if(wasTop){// sceneList.size() > 0
				NZScene topScene = sceneList.peek();
				addNativeLayout(topScene);
			}
		}
	}

	public NZScene popScene() {
		NZScene s;
		if (sceneList.size() == 0) {
			s = null;
		} else {
			s = sceneList.peek();
			removeScene(s);
		}
		return s;
	}
	
	/**
	 * Pushing first means the new scene covers the old one, so removeScene sees the old one as not
	 * on top and re-adds no overlay. Stack.peek throws EmptyStackException when nothing is
	 * stacked.
	 */
	public NZScene popAndPush(NZScene s){
		NZScene sceneTobeRemoved = sceneList.peek(); 
		pushScene(s);
		removeScene(sceneTobeRemoved);
		return s;
	}

	public boolean ifSpriteSheetbeingUsed(String key) {
		for(NZScene s:sceneList){
			for (String spriteKey:s.getUsedSpriteSheets()){
				if(spriteKey.equals(key)){
					return true;
				}
			}			
		}
		return false;
	}
	
	private void setPopAnimation(final NZScene s) {
		if (s.getPopType() != NZScene.PushType.NONE) {
			// DOWN slides from 0 to +height and any other type to -height, over 0.25 s.
			s.registerEntityModifier(new MoveYModifier(0.25f, 0, (s.getPopType() == NZScene.PushType.DOWN) ? s.getHeight():-s.getHeight(), new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					unloadSpriteSheets(s);
					Utils.removeEntity(s);
				}

			}, EaseSineInOut.getInstance()));
		}
	}

	/**
	 * Converts display pixels to camera units. With DISPLAY_WIDTH 1080, v = 1080 gives
	 * 640/1080*1080 = 640; getRawValue is the inverse.
	 */
	public static float getScaledValue(float v){
		return ((float)CAMERA_WIDTH/DISPLAY_WIDTH)*v;
	}
	public static float getRawValue(float v){
		return ((float)DISPLAY_WIDTH/CAMERA_WIDTH)*v;
	}

	/**
	 * Shared by all instances of this class: raised in onStart and lowered in onStop, so it
	 * reaches 0 only when no instance is started.
	 */
	private static int activityCount = 0;

	// ====================================================
	// function for native layout
	// ====================================================

	FrameLayout frameLayout = null;

	private void removeNativeView(final NZScene s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout fl = (FrameLayout) getWindow().getDecorView();
				frameLayout.removeView(s.getOverLayView());
			}
		});
	}

	public Scene getScene() {
		return mMainScene;
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// Full screen, fixed portrait; RatioResolutionPolicy keeps the 640:960 camera aspect on
		// any screen.
		EngineOptions result = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
				mCamera);
		result.getAudioOptions().setNeedsMusic(true);
		result.getAudioOptions().setNeedsSound(true);
		result.getTouchOptions().setNeedsMultiTouch(true);

		return result;
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// Caps engine updates at 30 per second.
		this.mEngine = new LimitedFPSEngine(pEngineOptions,30);
		return mEngine;
	}

	@Override
	protected void onCreateResources() {

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	protected void onStart() {
		super.onStart();
		activityCount++;
		Utils.debugLog("activity onStart:" + activityCount);
		
	}

	public static void applyLanguageSetting() {
		String lang=StatusManager.getInstance().getPropertyManager().getLanguageSetting();
		Utils.setLocale(Utils.getBaseGameActivity(), lang);
		
		
	}

	@Override
	protected void onStop() {
		activityCount--;
		Utils.debugLog("activity onStop:" + activityCount);

		// Music memory is cleared only when the last started instance stops. User info, status and
		// analytics are flushed before super.onStop.
		if (activityCount == 0) {
			NZMusicController.getInstance(
					Utils.getBaseGameActivity()).clearMemory();
		}
		WebAPI.sendUserInfo(null);
		StatusManager.saveAllStatus();
		MixpanelUtils.flush(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Set before anything else so that applyLanguageSetting, which reads
		// Utils.getBaseGameActivity, acts on this activity.
		Utils.setBaseGameActivity(this);
		super.onResume();
	
		applyLanguageSetting();
		NZItemEffect.reloadTexture();
		NZSpotLight.reloadTexture();
	
	
	}

	protected abstract void loadTextureCache();

	public FrameLayout getOverlayFrameLayout() {
		return frameLayout;
	}

	@Override
	protected void onSetContentView() {
	
		// frameLayout holds the render surface and, later, each scene's overlay view, so overlays
		// share the game area's bounds.
		frameLayout = new FrameLayout(this);
	
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
	
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine, this);
	
		final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
				super.createSurfaceViewLayoutParams());
	
		frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

        
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		
		FrameLayout back_ground_fl = new FrameLayout(this);
		// Each mask's height is half the space left over by the game area. A 1080x1920 display
		// gives a game height of 1080*960/640 = 1620 and masks (1920-1620)/2 = 150 high.
		int screenHeight = disp.getHeight();
		// height of each mask above and below the game area
		int height = (screenHeight - (int)((float)disp.getWidth()*CAMERA_HEIGHT/CAMERA_WIDTH))/2;
		addBackgroundMask(back_ground_fl, disp.getHeight(), height, disp.getWidth());

		// The masks are added first and this centring layout second, so the game area is drawn
		// over them, centred between the top and bottom bands.
		LinearLayout frameLayoutGravity = new LinearLayout(this);
		frameLayoutGravity.setGravity(Gravity.CENTER_VERTICAL);
		frameLayoutGravity.addView(
				frameLayout,
				new FrameLayout.LayoutParams(
						disp.getWidth(),
						(int)((float)disp.getWidth()*CAMERA_HEIGHT/CAMERA_WIDTH))
				);
		back_ground_fl.addView(frameLayoutGravity,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT)
				);
		
		this.setContentView(back_ground_fl, frameLayoutLayoutParams);
		
	}
	protected void addBackgroundMask(FrameLayout fl,int screenHeight,int height,int width){
		addBackgroundMaskOfType(BackgroudImageView.MaskType.DEFAULT,fl,screenHeight,height,width);
	}
	/**
	 * DEFAULT draws maku_up above and maku_down below; any other type uses black_mask for both.
	 * Each band is a full-width LinearLayout filling fl, with gravity TOP or BOTTOM pinning its
	 * image.
	 */
	protected void addBackgroundMaskOfType(BackgroudImageView.MaskType type,FrameLayout fl,int screenHeight,int height,int width){
		
		LinearLayout linearLayout = new LinearLayout(this); 
		linearLayout.setGravity(Gravity.TOP); 

		BackgroudImageView imageUp ;
		if(type == BackgroudImageView.MaskType.DEFAULT){
			imageUp = new BackgroudImageView(this,
					new Rect(0, 0, width, height),
					BackgroudImageView.BackgroundType.UP);
			imageUp.setImageResource(R.raw.maku_up);
		}else{
			imageUp = new BackgroudImageView(this,
					new Rect(0, 0, width, height),
					BackgroudImageView.BackgroundType.BLACKMASK);
			imageUp.setImageResource(R.raw.black_mask);
		}
		
		imageUp.setAdjustViewBounds(true);
		linearLayout.addView(imageUp,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height));
		fl.addView(linearLayout,
		new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)
		);
		
		
		LinearLayout linearLayoutDown = new LinearLayout(this); 
		linearLayoutDown.setGravity(Gravity.BOTTOM); 
		BackgroudImageView imagDown ;
		if(type == BackgroudImageView.MaskType.DEFAULT){
			imagDown = new BackgroudImageView(this,
					new Rect(0, 0, width, height),
					BackgroudImageView.BackgroundType.DOWN);
			imagDown.setImageResource(R.raw.maku_down);
		}else{
			imagDown = new BackgroudImageView(this,
					new Rect(0, 0, width, height),
					BackgroudImageView.BackgroundType.BLACKMASK);
			imagDown.setImageResource(R.raw.black_mask);
		}
		
		imagDown.setAdjustViewBounds(true);
		// The extra wrapper fixes the lower image at width x height inside the bottom-gravity row.
		LinearLayout imagell = new LinearLayout(this);
		imagell.addView(imagDown,new LinearLayout.LayoutParams(
				width,
				height));
		linearLayoutDown.addView(
				imagell,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		fl.addView(linearLayoutDown,
		new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)
		);
	}
	
	/**
	 * Views must be added on the UI thread; the engine thread reaches this through
	 * addNativeLayout.
	 */
	public void addNativeView(final View v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout fl = (FrameLayout) getWindow().getDecorView();
				frameLayout.addView(v);
			            
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
	
	final Handler handler = new Handler();
	int count =0;
	/**
	 * Each run swaps a HomeScene found in the stack for a new HomeScene. It reschedules itself
	 * every 4000 ms for as long as one is found.
	 */
	final Runnable testReaderSceneLeak = new Runnable() {
		@Override
		public void run() {
			for(NZScene s : sceneList){
				if(s instanceof HomeScene){
					readerScene = s;
					break;
				}
			}
			if(readerScene != null){
				HomeScene scene = new HomeScene();
				Utils.getBaseGameActivity().pushScene(scene);
				Utils.getBaseGameActivity().removeScene(readerScene);
				
				handler.postDelayed(testReaderSceneLeak,4000);
			}
		}
	};
	NZScene readerScene = null;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 10001 is passed to a fresh IabHelper, after its setup finishes; every
		// result still reaches super.
		if(requestCode == 10001){
			final IabHelper purchaser = new IabHelper(Utils.getBaseGameActivity(),"YOUR_BASE64_ENCODED_PUBLIC_KEY");
			
			purchaser.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					purchaser.handleActivityResult(requestCode, resultCode, data);
				}
			});
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public synchronized void onWindowFocusChanged(final boolean pHasWindowFocus) {
		// Ordinary activities resume music and notify scenes on focus gain, and save music info
		// and notify scenes on loss. StarterActivity instead sets the stored BGM filename to an
		// empty string and stops music on gain. On loss it saves music info and dismisses and
		// clears the WebAPI retry dialog.
		if(!(this instanceof StarterActivity)){
			
		if(pHasWindowFocus){
			NZMusicController.resumeBGM();
			goForeground(); 
		}else {
			NZMusicController.saveCurrentBGMInfo();
			goBackground();
		}
	}else{
		if(pHasWindowFocus){
			StatusManager.getInstance().getPropertyManager().setBGMFilename("");
			NZMusicController.getInstance(this).stop();
		}else{
			NZMusicController.saveCurrentBGMInfo();
			if(WebAPI.retryDialog != null){
				WebAPI.retryDialog.dismiss();
			}
			
			WebAPI.clearRetryDialog();
			Utils.debugLog("apidebug dialog work clear");
		}
	}
		super.onWindowFocusChanged(pHasWindowFocus);
	}
	protected void goForeground(){
		// Every stacked scene is notified, bottom to top, not only the top.
		if(sceneList != null && sceneList.isEmpty() == false){
			NZScene scene = sceneList.peek();
			if(scene != null){
				for(NZScene s:sceneList){
					s.onBackingForeground();
				}
			}
		}
	}

	public void goBackground() {
		if(sceneList != null && sceneList.isEmpty() == false){
			NZScene scene = sceneList.peek();
			if(scene != null){
				for(NZScene s:sceneList){
					s.onGoingBackground();
				}
			}
		}
	}


	public void updateUI(){
		for(NZScene s:sceneList){
			s.updateUI();
		}
	}

	/**
	 * Root scene that mirrors its registered touch areas in touchableList, so they can all be
	 * switched off and on together.
	 */
	public static class AndScene extends Scene {

		ArrayList<ITouchArea> touchableList = new ArrayList<ITouchArea>();
		boolean baseScene = true;
		/**
		 * Holds each area's enable state from before a disable; entries are removed as they are
		 * restored.
		 */
		HashMap<TouchEnable , Boolean> enableMap = new HashMap<TouchEnable , Boolean>();
		@Override
		public void registerTouchArea(ITouchArea pTouchArea) {
			touchableList.add(pTouchArea);
			super.registerTouchArea(pTouchArea);
		}

		@Override
		public boolean unregisterTouchArea(ITouchArea pTouchArea) {
			touchableList.remove(pTouchArea);
			return super.unregisterTouchArea(pTouchArea);
		}

		public void setTouchEventEnable(final boolean sw, final NZScene scene) {
			baseScene = sw;
			Utils.getBaseGameActivity().runOnUiThread(
			new Runnable() {
				boolean sw ;
				// Copies the flag into the Runnable before it is posted to the UI thread.
				public Runnable setPara(boolean sw){
					this.sw = sw;
					return this;
				}

				@Override
				public void run() {
					// Enabling restores only areas that have a saved state, so areas registered
					// after the disable keep their current state.
					if (sw) {
						for (int i = 0; i < touchableList.size(); i++) {
							ITouchArea t = touchableList.get(i);
							if (t != null && t instanceof TouchEnable) {
								if(enableMap.containsKey(t)){
									boolean origin = enableMap.get(t);
									((TouchEnable) t).setEnable(origin);
									enableMap.remove(t);
								}
							}
						}
					} else {
						for (int i = 0; i < touchableList.size(); i++) {
							ITouchArea t = touchableList.get(i);
							if (t != null && t instanceof TouchEnable) {

								// A second disable without an enable in between keeps the state
								// saved by the first, so the original value is kept.
								if(!enableMap.containsKey(t)){
									enableMap.put((TouchEnable) t, ((TouchEnable) t).getEnable());
								}
								((TouchEnable) t).setEnable(false);
							}
						}
						// After everything is disabled, the passed scene, usually the one just
						// pushed, is re-enabled so it alone takes touches.
						if(scene != null && scene instanceof TouchEnable){
							scene.setEnable(true);
						}
					}
				}
			}.setPara(sw));
		}
	}
}
