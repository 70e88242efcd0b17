/*
 * Builds a celebration scene for a correct answer: a fixed backdrop, a background that keeps
 * rotating, six particle systems, a ribbon with text and a fresh status bar, layered by z-index
 * and sorted once. Building it also consumes tickets for non-big puzzles, stops any playing music
 * and plays the correct sound. On touch-up, a middle or big puzzle calls the close listener and
 * pops the scene; an ordinary puzzle builds a popup and a kuroko once, and the popup's OK button
 * advances popupState until a second tap closes the view.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.view.View;

import java.util.Date;
import java.util.Random;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.engine.NZParticleParser;
import jp.co.obraria.nazo.android.engine.objects.NZSpriteParticleSystem;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * 答え正解・クリア表示クラス
 */
public class CorrectAnswerView extends NZScene {
	
	private static final String[] sprites = new String[] {
		"particle", "menu", "nazo_common", "nazo_common2", "home", "home2", "home3", "common", "common2"
	};
	
	/** クローズリスナ */
	public static class OnCloseListener {
		/**
		 * The default instance does nothing, so onClose can be called even when no listener was
		 * set.
		 */
		public void onClose() { }
	}
	/** インスタンス */
	OnCloseListener onCloseListener = new OnCloseListener();
	
	Random rnd = new Random(new Date().getTime());
	NZPopup popup = null;
	NZStatusBar statusbar = null;
	int popupState = 0;
	boolean chunazo = false;
	boolean oonazo = false;
	boolean showKuroko = false;
	
	/**
	 * コンストラクタ
	 * @param chunazo	中謎かフラグ
	 * @param oonazo	大謎かフラグ
	 */
	public CorrectAnswerView(boolean chunazo, boolean oonazo){
		// Everything is built here, so tickets are consumed and music is stopped when the view is
		// created.
		super(sprites);
		this.chunazo = chunazo;
		this.oonazo = oonazo;
		setObjects();
		setMusic();
	}
	
	/** 各種セット */
	private void setObjects(){
		setBackground();
		setParticleSystem();
		setFixedItems();
		setStatusBar();
		
		// Applies the z-indices set above: background 1, particles 2, ribbon 3, text 4, status bar
		// 10.
		sortChildren();
	}
	
	/** パーティクルセット */
	private void setParticleSystem(){
		// A failure on any file ends the loop; systems already attached stay in the scene.
		try{
			for (int i = 0; i < 6; i++) {
				NZParticleParser particleParser = new NZParticleParser(Utils.getBaseGameActivity(), "particle/particle_congrats_"+i+".pex");
				NZSpriteParticleSystem particleSystem = particleParser.parseParticle();
				particleSystem.setPosition(160, 320);
				particleSystem.setZIndex(2);
				attachChild(particleSystem);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 固定部分セット */
	private void setFixedItems() {
		// Ribbon
		Sprite sprite = Utils.makeSprite(0,0, "atari_obi.png");
		// Centres the ribbon horizontally; the text sprite below is centred the same way, 70
		// pixels higher.
		sprite.setPosition(
				getWidth()/2 - sprite.getWidth()/2,
				300
				);
		sprite.setZIndex(3);
		attachChild(sprite);

		// txt
		sprite = Utils.makeSprite(0,0,"atari_txt1png.png");
		sprite.setPosition(
					getWidth()/2 - sprite.getWidth()/2,
					230
				);
		sprite.setZIndex(4);
		attachChild(sprite);
	}
	
	/** 背景セット */
	private void setBackground() {
		// add scene background
		setColor(Color.TRANSPARENT);	
		
		// set super background
		Sprite superBg = Utils.makeSprite(0,0,"atari_bg1.png");
		attachChild(superBg);
		// One full 0-to-360 turn of bg lasts this many seconds, and the LoopEntityModifier repeats
		// it endlessly about bg's own centre.
		float duration = 5;
		// set real background
		Sprite bg = Utils.makeSprite(0,0,"atari_bg1a.png");
		bg.setPosition(
					getWidth()/2 - bg.getWidth()/2,
					-400
				);
		// 中心を軸に回転し続ける
		bg.registerEntityModifier(
				new LoopEntityModifier(
						new RotationAtModifier(
								duration, 
								0, 360, 
								bg.getWidth()/2, 
								bg.getHeight()/2)
						)
			);
		bg.setZIndex(1);
		attachChild(bg);
	}

	/**
	 * クローズリスナ設定
	 * @param onCloseListener
	 */
	public void setOnCloseListener(OnCloseListener onCloseListener){
		this.onCloseListener = onCloseListener;
	}
	
	private void setStatusBar() {
		// チェックフラグにより、チケット消費処理を行う
		if (!oonazo) {
			// Reached only when not a big puzzle: 2 is passed for a middle puzzle and 1 for an
			// ordinary one; with oonazo true no ticket is consumed, even if chunazo is also true.
			if (chunazo) StatusManager.getInstance().getPointManager().consumeTicket(2);
			else  StatusManager.getInstance().getPointManager().consumeTicket(1);
		}
		
		// update status bar
		forceToRemoveEntity(statusbar);
		statusbar = new NZStatusBar();
		statusbar.setPosition(0, 0);
		statusbar.setZIndex(10);
		attachChild(statusbar);
	}
	
	/**
	 * 強制的にEntityを消す
	 * @param e 対象entity	
	 */
	private void forceToRemoveEntity(Entity e) {
		// statusbar is still null on the first build, so this returns at once there.
		if (e == null) return;
		if(e.getEntityModifierCount() > 0){
			e.clearEntityModifiers();
			detachChild(e);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see org.andengine.entity.scene.Scene#onAreaTouched(org.andengine.input.touch.TouchEvent, float, float)
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only touch-up events act; downs and moves go straight to the superclass.
		if(pSceneTouchEvent.isActionUp()){
			// Only an ordinary puzzle shows the popup and kuroko. The first touch-up builds the popup
			// and kuroko, and the kuroko sound plays only once.
			if(!chunazo && !oonazo){
				if(popup != null) return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				popup = new NZPopup(20,470)
					.setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER);
				popup.setBackgroundImage("maku_popup1_bg.png");

				popup.addText(
					Utils.getRString("congrats1"), 
					45, 
					40, 
					26,
					Color.WHITE,
					popup.getWidth()*5/6
				);
				popup.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {
					@Override
					public void onClick() {
						processPopup();
					}
				});
				popup.setZIndex(11);
				attachChild(popup);
				registerTouchArea(popup);

				// set kuroko
				NZKuroko kuroko = new NZKuroko(0,0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
				// Centres the kuroko on x 320 and rests its bottom edge on y 960.
				kuroko.setPosition(
						320 - kuroko.getWidth()/2,
						960 - kuroko.getHeight()
					);
				kuroko.setZIndex(10);
				attachChild(kuroko);
				sortChildren();
				if(!showKuroko){
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
					showKuroko = true;
				}
			}else{
				// A middle or big puzzle closes on the first touch-up: the listener runs before
				// the scene is popped.
				onCloseListener.onClose();
				Utils.getBaseGameActivity().popScene();
			}
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	/** ポップアップ処理 */
	private void processPopup(){
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
		// popupState counts OK taps: the first replaces the message with congrats2, the second
		// calls the listener and removes this scene, and later taps only play the button sound.
		switch(popupState){
		case 0:
			popup.removeTexts();	// これでポップアップ内文字を削除
			popup.addText(
				Utils.getRString("congrats2"), 
				45, 
				40, 
				26,
				Color.WHITE,
				popup.getWidth()*5/6
			);
			break;
		case 1:
			onCloseListener.onClose();
			Utils.getBaseGameActivity().removeScene(CorrectAnswerView.this);
			break;
		default:
			break;
		}
		popupState++;
	}

	/**
	 * set music playing
	 */
	private void setMusic() {
		
		// Music is handled only if it is already playing; it is stopped, and a resume handler is
		// registered on scene 0 except for a middle puzzle.
		if(NZMusicController.getInstance(Utils.getBaseGameActivity()).isPlaying()){
			NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
			if(!chunazo)
				Utils.getBaseGameActivity().getScene(0).registerUpdateHandler(
						NZMusicController.getInstance(
								Utils.getBaseGameActivity()
							).getResumeMusicTimerHandler(4));
		}
		// The correct-answer sound plays in every case.
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECorrect);
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.obraria.nazo.android.NZScene#isOverlayViewExist()
	 */
	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.obraria.nazo.android.NZScene#getOverLayView()
	 */
	@Override
	public View getOverLayView() {
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.obraria.nazo.android.NZScene#getUsedSpriteSheets()
	 */
	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}
}
