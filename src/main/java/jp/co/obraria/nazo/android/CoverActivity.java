/*
 * Runs the animated cover screen: it builds one AndEngine scene from the "cover" texture pack,
 * slides the background into place while the cat walks in, then fades in the logo and footer,
 * starts the theater flicker and begins the cat's longer walk. The flags sceneReady, enterReady
 * and entered gate the single touch handler. A tap during the intro skips to the ready state, and
 * a tap after the footer fade plays the door-and-zoom transition. That transition ends by starting
 * NZHomeActivity with the first-launch flag copied from the incoming intent, then finishing this
 * activity.
 */
package jp.co.obraria.nazo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import java.io.FileNotFoundException;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.util.modifier.IModifier;

public class CoverActivity extends AndengineViewBaseActivity {
	// 乱数
	Random rnd = new Random();
	
	@Override
	protected void onCreateResources() {

	}
	
	@Override
	protected Scene onCreateScene() {
		mEngine.registerUpdateHandler(new FPSLogger());
		
		mMainScene = new AndScene();
		mMainScene.setBackground(new Background(0, 0, 0));
		
		// Textures must be registered before setBackground, since every sprite it builds looks up
		// a region from the "cover" pack; setAnimation then needs the background to exist.
		loadTextureCache();
		setBackground();
		setAnimation();
		setOnClickListener();
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_COVER);
		// Without this registration the ButtonSprite receives no touches, so the intro could never
		// be skipped or entered.
		mMainScene.registerTouchArea(background);
		return mMainScene;
	}

	@Override
	protected void addBackgroundMask(FrameLayout fl, int screenHeight, int height, int width) {
		super.addBackgroundMaskOfType(BackgroudImageView.MaskType.BLACKMASK, fl, screenHeight, height, width);
	}

	/**
	 * スプライトにタッチで
	 */
	private void setOnClickListener(){
		background.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// ロゴがフェードインしてない点を逃す
				if (!sceneReady) {
					// Cancels the background slide and snaps the background to (0, 0) so the ready
					// animations start from the final layout; onSceneReady sets sceneReady, so
					// later taps take the second branch.
					background.unregisterEntityModifier(backgroundModifier);
					background.setPosition(0, 0);
					onSceneReady();
				} else if (enterReady && !entered) {
					// シーン準備完了後ホーム画面に移動
					entered = true;
					doEnterNazo();
				}
			}
		});
	}

	// 扉を開けてズームし、暗転後ホーム画面へ
	private void doEnterNazo() {
		// SE再生
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECover);
		
		// Full-size black overlay, invisible at first, attached after the background so fading it
		// in darkens the zooming scene.
		final Rectangle rec = new Rectangle(
				0, 0,
				background.getWidth(),
				background.getHeight(),
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		rec.setAlpha(0);
		rec.setColor(0, 0, 0);
		mMainScene.attachChild(rec);
		
		// Two 1 s modifiers run together: a zoom from scale 1 to 2.5 around (width / 2, 800), and
		// a delay whose start fades the overlay in and whose end moves to the home screen, so the
		// screen turns fully black just as the switch happens.
		background.registerEntityModifier(new ParallelEntityModifier(
			new ScaleAtModifier(1, 1, 2.5f, background.getWidth() / 2, 800, new IEntityModifierListener() {
				// When the zoom starts, nine 0.05 s frames (0.45 s in all) each swap the door
				// texture, so the door opens during the first half of the zoom.
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					// ドアを開けるアニメーション
					door.registerEntityModifier(new SequenceEntityModifier(
							new DoorDelayModifier(0.05f,1),
							new DoorDelayModifier(0.05f,2),
							new DoorDelayModifier(0.05f,3),
							new DoorDelayModifier(0.05f,4),
							new DoorDelayModifier(0.05f,5),
							new DoorDelayModifier(0.05f,6),
							new DoorDelayModifier(0.05f,7),
							new DoorDelayModifier(0.05f,9),
							new DoorDelayModifier(0.05f,10)));
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {

				}
			
		}),
			new DelayModifier(1, new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					rec.registerEntityModifier(new AlphaModifier(1, 0, 1, new IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						}
					}));
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					// アプリ初期起動かどうか
					Intent intent = CoverActivity.this.getIntent();
					boolean isAppFirstLaunch = false;
					if (null != intent.getExtras()) {
						isAppFirstLaunch = intent.getExtras().getBoolean("isAppFirstLaunch", false);
					}
					
					// ホーム画面に移動
					loadHomeScene();
				}
			})
		));
	}
	
	// ホーム画面に移動
	private void loadHomeScene() {
		Intent nextActivity = new Intent();
		nextActivity.setClass(getApplicationContext(), NZHomeActivity.class);
		nextActivity.putExtra("activityfrom", "Cover");
		Intent intent = CoverActivity.this.getIntent();
		// Defaults to false when the launching intent has no extras, so the home screen always
		// receives an explicit value.
		boolean isAppFirstLaunch = false;
		if (null != intent.getExtras()) {
			isAppFirstLaunch = intent.getExtras().getBoolean("isAppFirstLaunch", false);
		}
		nextActivity.putExtra("isAppFirstLaunch", isAppFirstLaunch);
		
		SpriteSheetLoader.reset();
		
		startActivity(nextActivity);
		// finish removes the cover from the back stack, so pressing back on the home screen does
		// not return here.
		finish();
	}
	
	// ダウンロードビュー
	private void startDownloadView() {
		// If content set 1 is already present, go straight home; otherwise push a download scene
		// for set 1 and let its listener choose the next step.
		if (DownloadContentsLoadingScene.isDownloadContentsExisted(1)) {
			
			// Homeシーンへ移動する
			loadHomeScene();
		} else {
			// データのダウンロード
			DownloadContentsLoadingScene downloadScene = new DownloadContentsLoadingScene(1);
			downloadScene.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
				@Override
				public void onFinished(boolean isError) {
					if (isError) {
						// The error dialog is built and shown through runOnUiThread, since Android
						// dialogs must be created on the UI thread.
						Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog aldiag = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
										Utils.getRString("net_error_dialog_title"),
										Utils.getRString("net_error_dialog_msg"),
										Utils.getRString("net_error_dialog_confirm"),
										"",
										"",
										new NZDialogBuilder.NZdialogOnClickListener() {

											@Override
											public void onButton1Click( DialogInterface  dialog, int which) {
												// Confirming the error pops the download scene
												// rather than retrying or going home.
												Utils.getBaseGameActivity().popScene();
											}
								});
								aldiag.show();
							}
						});
					} else {
						// Homeシーンへ移動する
						loadHomeScene();
					}
				}
			});
			Utils.getBaseGameActivity().pushScene(downloadScene);
		}
	}
	
	/**
	 * sceneReady turns true once onSceneReady has run, enterReady once the footer fade ends, and
	 * entered once a tap starts the transition; all start false and this code only ever sets them
	 * to true.
	 */
	boolean sceneReady = false;
	boolean enterReady = false;
	boolean entered = false;
	
	/**
	 * シーン準備完了
	 */
	private void onSceneReady() {
		// ロゴ表示
		titleFadeIn();
		// コピーライト表示
		copyrightFaceIn();
		// 劇場点滅
		theaterFlicker();
		// 準備完了後猫のアニメーション
		setcatLatterAnimation();
		// Set after the ready animations are registered; the tap handler reads it to choose
		// between skipping and entering.
		sceneReady = true;
	}
	
	ButtonSprite background;
	private void setAnimation() {
		// Moves the background over 3 s from its starting y (-250, set in setBackground) to 0;
		// kept in a field so a tap can unregister it.
		backgroundModifier = new ParallelEntityModifier(
				new MoveModifier(3, 0, 0, background.getY(), 0, backgroundListener) //背景の上昇
		);
		background.registerEntityModifier(backgroundModifier); //背景を動かす
	}
	
	ParallelEntityModifier backgroundModifier;
	
	/**
	 * Chains the intro: the slide's start begins the cat's walk-in, and its end calls
	 * onSceneReady.
	 */
	IEntityModifierListener backgroundListener = new IEntityModifierListener() {
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
			// 猫の開始アニメーション
			setcatStartAnimation();
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
			// シーン準備完了
			onSceneReady();
		}
	};
	
	
	
	Sprite cat;
	Sprite hydrant;
	Sprite theater;
	//猫が歩いて戻ってくる処理
	private void setcatLatterAnimation(){
		// Assuming the walk-in ended at x = 400, the cat waits 2.5 s, walks left 700 to -300,
		// pauses 2 s and turns to face right, walks right 370 to 70, pauses 3 s, then walks right
		// 700 to 770.
		cat.registerEntityModifier(
				new SequenceEntityModifier(
						new DelayModifier(2.5f),
						new MoveByModifier(2,-700,0,catWalkingListener),
						new DelayModifier(2f, new IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								cat.setFlipped(true, false);
							}
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
						}),
						new MoveByModifier(1,370,0,catWalkingListener),
						new DelayModifier(3f),
						new MoveByModifier(2,700,0,catWalkingListener)
						));
	}
	//先輩が歩いてくる処理
	private void setcatStartAnimation(){
		// Walks the cat left 150, from x = 550 to 400, over 2.5 s, which ends before the 3 s
		// background slide finishes.
		cat.registerEntityModifier(new MoveByModifier(2.5f,-150,0, catWalkingListener));
	}
	
	//劇場が点滅する処理
	private void theaterFlicker() {
		TimerHandler timerHandler = new TimerHandler(1.7f, true, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// nextInt(6) > 2 holds for 3, 4 and 5, so about half of the 1.7 s ticks flash the
				// theater.
				if (rnd.nextInt(6) > 2) {
					// The modifiers run in sequence, so the three alpha changes are spaced by
					// the delays. The sprite is left at alpha 0.
					theater.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.05f, 1, 0),
							new DelayModifier(0.5f),
							new AlphaModifier(0.05f, 1, 0),
							new DelayModifier(0.3f),
							new AlphaModifier(0.05f, 1, 0)
					));
				}
			}
		});
		
		theater.registerUpdateHandler(timerHandler);
	}

	Sprite door;
	//扉の画像を切り替えるコマ
	private class DoorDelayModifier extends DelayModifier{
		/**
		 * index selects the texture "top_door" + index + ".png", applied when this delay starts,
		 * so a sequence of these shows one frame per duration.
		 */
		public DoorDelayModifier (float pDuration,final int index){
			super(pDuration);
			this.addModifierListener(new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					door.setTextureRegion(TextureCache.getTextureRegion("top_door" + index + ".png"));
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				}
			});
		}
		
	}
	Sprite copyrights;
	//ゲーム名のフェード
	Sprite title;
	private void titleFadeIn() {
		// Fades the logo over 1.5 s, from the alpha 0 set in setTitle to 1.
		title.registerEntityModifier(new AlphaModifier(1.5f, 0, 1));  //タイトルのAlpha変化
	}
	//コピーライトのフェードイン
	private void copyrightFaceIn(){
		copyrights.registerEntityModifier(new AlphaModifier(1.5f, 0, 1,new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				// Taps can enter only after this 1.5 s fade ends, so the footer is fully visible
				// first.
				enterReady = true;
			}
		}));
	}
	
	private void setBackground(){
		// Starts 250 above its resting y of 0; the other sprites are attached as children with
		// coordinates relative to the background, so they slide and zoom with it.
		background = Utils.makeButtonSprite(0, -250,"top_bg.png");
		setTheater();
		setTitle();
		setcat();
		sethydrant();
		setcopyright();
		setdoor();
		mMainScene.attachChild(background);
	}
	private void setdoor(){
		door = Utils.makeSprite(250, 710,"top_door1.png");
		background.attachChild(door);
	}
	private void setcopyright(){
		copyrights = Utils.makeSprite(0, 0,"top_footer.png");  //コピーライト用画像
		background.attachChild(copyrights);
		// Bottom-aligns the footer at y = 960; for example, a 100-pixel-tall image lands at y =
		// 860. The height is known only after the sprite is made, hence this second setPosition.
		copyrights.setPosition(0, 960 - copyrights.getHeight());  //画像の配置
		copyrights.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //ブレンドを使用
		copyrights.setAlpha(0);  
	}
	private void sethydrant(){
		hydrant = Utils.makeSprite( 58, 777,"top_obj.png");
		background.attachChild(hydrant);
	}
	private void setcat(){
		cat  = Utils.makeSprite( 550, 800,"top_cat.png");
		background.attachChild(cat);
	}
	private void setTitle() {
		title = Utils.makeSprite(0, 0,"top_logo.png");  //タイトル
		background.attachChild(title);
		// Centers the logo on x = 320; for example, a 400-wide logo gets x = 120.
		title.setPosition(320 - title.getWidth() / 2, 100);  //画像の配置
		title.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //ブレンドを使用
		title.setAlpha(0);  //初期は透明
	}
	private void setTheater() {
		theater = Utils.makeSprite( 170, 550,"top_obj2.png");
		// Alpha blending makes the flicker's alpha changes visible; the sprite starts invisible.
		theater.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //ブレンドを使用
		theater.setAlpha(0);
		background.attachChild(theater);
		
	}

	@Override
	protected void loadTextureCache() {
		try {
			TextureCache.addTexturePackerObject(getTextureManager(),getAssets(),"cover.xml","cover");
		} catch (FileNotFoundException e) {
			// A missing cover.xml is only logged, and loading the pack is still attempted.
			e.printStackTrace();
		}
		TextureCache.loadTexturePackerObject("cover");
	}

	@Override
	public void onDestroyResources() throws Exception {
		// Unloads the cover pack before the base class cleanup runs.
		Utils.unloadTexturePackerObj("cover");
		super.onDestroyResources();
	}
	
	/**
	 * 先輩の移動
	 */
	IEntityModifierListener catWalkingListener = new IEntityModifierListener() {
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
			// One handler serves every walk: it is registered at the start of a move and removed
			// at its end, so two walks must not overlap.
			cat.registerUpdateHandler(catWalkHandler); //歩き移動
		}
		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
			cat.unregisterUpdateHandler(catWalkHandler);  //歩き終了
		}
	};
	
	/**
	 * 先輩歩きアニメーション
	 */
	TimerHandler catWalkHandler = new TimerHandler(0.1f, true, new ITimerCallback(){
		// Persists across walks, so each new walk continues from whichever frame the previous one
		// left.
		boolean firstImg = true;
		
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// Every 0.1 s the cat alternates between its two walking frames.
			if (firstImg) {
				cat.setTextureRegion(TextureCache.getTextureRegion("top_cat2.png")); //歩きアニメーション(2)
			} else {
				cat.setTextureRegion(TextureCache.getTextureRegion("top_cat.png")); //歩きアニメーション(1)
			}
			firstImg = !firstImg;
		}
	});
	
	
}
