/*
 * Plays an introduction scene for an act: the reader slides up from y 960 and the master fades in
 * while theme music starts, then the reader shows the act's text and reacts to flicks. A flick at
 * the end of the text triggers a one-time exit: the master slides down, the reader follows with
 * applause and is removed, then either the afterIntroduced runnable runs on a new thread or a
 * black fade leads to a new HomeScene. Every step is timed by chained entity modifiers whose
 * listener callbacks start the next one.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.opengl.GLES20;
import android.view.View;

import jp.co.obraria.nazo.android.HomeScene;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZMaster;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.TextBean;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * マスタ紹介場面
 */
public class MasterIntroduceView extends NZScene {

	private static final String[] sprites = new String[] {
		"menu", "home", "home2", "home3", "common", "common2"
	};
	
	/** リーダー */
	NZReader reader = null;
	/** マスタ */
	NZMaster master = null;
	/** 紹介後に実行する処理 */
	Runnable afterIntroduced = null;
	/** アクト */
	int act = -1;
	/** 退場中 */
	private boolean removing = false;
	
	/**
	 * コンストラクタ
	 * @param act	アクト番号
	 */
	public MasterIntroduceView(int act){
		super(sprites);
		this.act = act;
		setColor(Color.TRANSPARENT);
		initialize();
	}
	
	/** 初期化 */
	private void initialize(){
		setReader();
		setMaster();
		// Both reader and master must exist before this runs, since its callbacks move them.
		startMoveInAnimation();
	}
	
	/** 入場アニメーション開始 */
	private void startMoveInAnimation() {
		final float duration = 0.7f;
		clearEntityModifiers();
		// The delay's start callback slides the reader in at once; its end, 0.7 s later, starts
		// the master fade, so the two overlap while the reader's 0.8 s move is still running.
		registerEntityModifier(
				new SequenceEntityModifier(
						new DelayModifier(duration, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								moveInReader();
							}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								moveInMaster();
							}
						})));
	}

	/** リーダー入場 */
	private void moveInReader() {
		float duration = 0.8f;
		// Slides from 960, where setReader placed it, up to 616 with sine easing.
		reader.registerEntityModifier(
				new MoveYModifier(
						duration, 
						960,
						616, 
						EaseSineInOut.getInstance()
					)
				);
	}

	/** マスタ メッセージ表示 */
	private void moveInMaster() {
		float duration = 0.8f;
		// Theme music starts as the 0.8 s fade begins; the reader's text alpha call runs once the
		// fade ends.
		master.registerEntityModifier(
				new AlphaModifier(
					duration, 
					0f,1f, 
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							NZMusicController.setMusicFileName("Nazo_THEME _3_Long.m4a", false);
							NZMusicController.getInstance(Utils.getBaseGameActivity()).play();
							Utils.debugLog("master play BGM");
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							reader.setCurrentTextAlpha(0.5f, 1);
						}
					}));
	}

	/** マスタ セット */
	private void setMaster() {
		master = new NZMaster(0,0, NZMaster.MasterType.MASK1);
		master.setPosition(
				getWidth()/2 - master.getWidth()/2,
				40
			);
		// Starts invisible; moveInMaster later fades it to full alpha.
		master.setAlpha(0);
		master.setZIndex(1);
		attachChild(master);
		sortChildren();
	}

	/** リーダー セット */
	private void setReader(){
		// Starts at y 960, the point where moveInReader begins its slide.
		reader = new NZReader(0,960,NZReader.ReaderType.MASTERINTRODUCE, act);
		reader.setZIndex(10);
		attachChild(reader);
		reader.setOnFlickListener(new NZReader.OnFlickListener() {
			@Override
			public void onStartFlick(TextBean currentText, TextBean toText,boolean movable) {
				// A flick that stays on the same page with movable false is taken as the end of
				// the text and starts the exit; any other flick plays the page-flip sound.
				if(currentText.getPage() == toText.getPage() && !movable)
					removeObjectsWithAnimation();
				else
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEPageFlip);
			}
			@Override
			public void onFinishedFlick(TextBean currentText) {
			}
		});
	}

	/** 全オブジェクト 退場アニメーション開始 */
	private void removeObjectsWithAnimation() {
		final float duration = 0.8f;
		// removing is set once and never cleared, so later end-of-text flicks do nothing and the
		// exit runs only once.
		if(removing)
			return;
		removing = true;
		// The delay's start moves the master out at once; the reader follows 0.8 s later, just as
		// the master's 0.8 s slide ends.
		registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(duration, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						removeMaster();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeReader();
					}
				})));
	}

	/** リーダー 退場 */
	private void removeReader() {
		final float duration = 0.8f;
		// Slides from wherever the reader is down to 960 with applause, then removes it; a set
		// afterIntroduced runs on a new thread instead of the switch to the home scene.
		reader.registerEntityModifier(
				new MoveYModifier(
						duration, 
						reader.getY(),
						960,
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEApplause);
							}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								Utils.removeEntity(reader);
								if(afterIntroduced == null){
									changeToHomeScene();
								}else{
									new Thread(afterIntroduced).start();
								}
							}
		}, EaseSineInOut.getInstance()));
	}

	/** ホーム シーンへ移動 */
	private void changeToHomeScene() {
		// A black 640x960 rectangle attached to the parent with alpha blending, so its fade
		// darkens what lies behind it; getParent() must be non-null, so the scene must still be
		// attached.
		final Rectangle mask = new Rectangle(0,0,640,960,Utils.getBaseGameActivity().getVertexBufferObjectManager());
		mask.setColor(Color.BLACK);
		mask.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mask.setAlpha(0);
		mask.setZIndex(100);
		getParent().attachChild(mask);
		mask.registerEntityModifier(
				new AlphaModifier(
					0.5f, 0, 1,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// After the 0.5 s fade to black this scene is popped, then a new
							// thread builds the HomeScene, swaps it in with popAndPush and removes
							// the mask.
							Utils.getBaseGameActivity().popScene();
							new Thread(new Runnable() {
								@Override
								public void run() {
									HomeScene scene = new HomeScene();
									Utils.getBaseGameActivity().popAndPush(scene);
									Utils.removeEntity(mask);
								}
							}).start();
						}
					}));
	}

	/** マスタ 退場 */
	private void removeMaster() {
		float duration = 0.8f;
		// Slides the master from its current y to 960 and removes it when the slide ends.
		master.registerEntityModifier(
				new MoveYModifier(
						duration, 
						master.getY(),
						960,
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								Utils.removeEntity(master);	
							}
					}));
	}

	/**
	 * setProgressVisibility
	 * @param visible
	 */
	public void setProgressVisibility(boolean visible) {
		// reader is created in the constructor, so it is non-null here.
		reader.setProgressVisibility(visible);
	}
	
	/**
	 * setFunctionDoAfterIntroduced
	 * @param runnable
	 */
	public void setFunctionDoAfterIntroduced(Runnable runnable){
		// Must be set before the reader's exit slide ends; left null, the exit goes to the home
		// scene.
		this.afterIntroduced = runnable; 
	}
	
	/*
	 * NZScene
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The reader is attached but not registered as a touch area here, so touches inside its
		// bounds, tested in scene coordinates, are forwarded by hand.
		if(reader != null && reader.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
			reader.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	/*
	 * NZScene
	 */
	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	/*
	 * NZScene
	 */
	@Override
	public View getOverLayView() {
		return null;
	}

	/*
	 * NZScene
	 */
	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}
}
