/*
 * Lets the player spend a glove to search a spot for a hint item, using a small state machine that
 * the popup's OK button advances through actionForState. When attached, the layer either acts at
 * once (if useImmediate was called first) or shows the status bar and waits for the popup. The
 * first confirmation uses up a glove and switches to item-got or no-item mode, which swaps the
 * sprite, the effect colours and the popup text. In item-got mode the next tap flies the item to
 * the menu icon, and a final tap after a completed act opens the HIGEDEX menu panel. Reward grants
 * go to the web API, and a network-error dialog lets the player retry them.
 */
package jp.co.obraria.nazo.android.objects.reader;

import javax.microedition.khronos.opengles.GL10;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZItemEffect;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.TextBean;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

public class NZItemGetUseGlove extends NZItemGetLayer {
	
	/**
	 * Transitions run UseGlove to GetItem to GetItemAnimating, then Complete if every hint of the
	 * act is collected; a miss goes from UseGlove to NotItem.
	 */
	enum NZUseGloveState {
		NZUseGloveStateUseGlove,		//手袋を使うモード
		NZUseGloveStateGetItem,			//アイテム取得モード
		NZUseGloveStateGetItemAnimating,	//アイテム取得アニメーション中のモード
		NZUseGloveStateNotItem,			//アイテムゲットにならなかったモード
		NZUseGloveStateComplete			//アクト完成モード
	}
	
	/**
	 * Read only in onAttached, so setting it after attachment has no effect.
	 */
	private boolean useImmediate = false;
	/**
	 * Captured once at construction; later tutorial changes in the scene are not picked up.
	 */
	private boolean inTutorial = false;
	
	private NZUseGloveState currentState = NZUseGloveState.NZUseGloveStateUseGlove;

	public NZItemGetUseGlove(float pX, float pY, int act, int itemNumber, ReaderScene readerScene) {
		super(pX, pY, act, itemNumber, readerScene);
		this.inTutorial = readerScene.isInItemTutorial();
	}
	
	@Override
	public void onAttached(){
		super.onAttached();
		// Immediate use skips the popup confirmation and runs the UseGlove step right away.
		if(this.useImmediate){
			actionForState();
		}else{
			this.deployStatusBarWithFlick(true, true);
		}
	}

	@Override
	protected NZItemEffect getItemEffectForState() {
		// Starting colours for the UseGlove state; setItemGetMode and setNotItemMode later replace
		// them through setItemEffectColor.
		NZItemEffect effect = new NZItemEffect(xPos, yPos, new Color(1f, 0.74902f, 0f, 0.95f), new Color(1f, 1f, 1f, 0.2f));
		return effect;
	}

	@Override
	protected Sprite getSpriteForState() {
		TexturePackerTextureRegion texture = (TexturePackerTextureRegion)TextureCache.getTextureRegion("itemget_glove1.png");
		NZActionSprite sprite = new NZActionSprite(xPos, yPos, texture, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		return sprite;
	}
	
	@Override
	protected NZPopup getPopupForState() {
		NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
		NZPopup tempPopup = new NZPopup(20, 470).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER);
		tempPopup.setBackgroundImage("maku_popup3_bg.png");
		// The close button and the cancel button behave the same: cancel the tutorial step or
		// resume the page's actions, then remove this layer.
		tempPopup.setCloseButton(new NZPopup.ButtonListener() {	
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				if(inTutorial){
					readerScene.getTheaterLayer().tutorialCancel();
				}else{
					readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
				}
				remove();
			}
		});
		int glove = StatusManager.getInstance().getPointManager().getGlove();
		// The glove count is read when the popup is built, so with 3 gloves the text is filled
		// with 3 and 2, the count before and after use.
		tempPopup.addText(String.format(Utils.getRString("hint_get_use_glove"), glove, glove-1), 26f, Color.WHITE);
		tempPopup.addButton("maku_popup_cancel_btn.png", new NZPopup.ButtonListener() {	
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				if(inTutorial){
					readerScene.getTheaterLayer().tutorialCancel();
				}else{
					readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
				}
				remove();
			}
		}, 7474);
		// Each OK tap advances the state machine by one step, then hides the status bar.
		tempPopup.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				actionForState();
				hideStatusBar();
			}
		});
		return tempPopup;
	}

	/**
	 * Each call performs the step for the current state and usually moves to the next one;
	 * GetItemAnimating falls to default, so taps during the animation do nothing.
	 */
	private void actionForState() {
		switch (currentState) {
		case NZUseGloveStateUseGlove:
			if(checkIfItemGet()){
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEItemGet);
				StatusManager.getInstance().getPointManager().useGlove();
				setItemGetMode();
			}else{
				// A tutorial miss uses no glove. It reports a wrong answer and closes without
				// entering NotItem mode.
				if(inTutorial){
					readerScene.getTheaterLayer().tutorialWrong();
					this.remove();
				}else{
					StatusManager.getInstance().getPointManager().useGlove();
					WebAPI.sendUserInfoWithNoDataSync();
					setNotItemMode();
				}
			}
			break;
		case NZUseGloveStateGetItem:
			NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEMovement);
			runItemGetAnimation();
			// for Mixpanel
			MixpanelUtils.sendEventUseGlove(Utils.getBaseGameActivity(), act, readerScene
					.getReader().getCurrentTextInfo().getChapter(), 
					currentState==NZUseGloveState.NZUseGloveStateNotItem?false:true);
			// The state is set after the Mixpanel call, so the reported flag is true here, while
			// the NotItem branch reports false.
			currentState = NZUseGloveState.NZUseGloveStateGetItemAnimating;
			break;
		case NZUseGloveStateNotItem:
			// The layer is removed before the page resumes, and the analytics event follows.
			remove();
			readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
			// for Mixpanel
			MixpanelUtils.sendEventUseGlove(Utils.getBaseGameActivity(), act, readerScene
					.getReader().getCurrentTextInfo().getChapter(), 
					currentState==NZUseGloveState.NZUseGloveStateNotItem?false:true);
			break;
		case NZUseGloveStateComplete:
			remove();
			readerScene.getMenuLayer().openMenu(NZMenuPanel.Panel.PanelType.HIGEDEX);
			readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected NZKuroko getKurokoForState() {
		NZKuroko tempKuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GREEN);
		// Centres the figure horizontally on x=320 and puts its bottom edge at y=960.
		tempKuroko.setPosition(320f - tempKuroko.getWidth()/2, 960f - tempKuroko.getHeight());
		return tempKuroko;
	}
	
	private boolean checkIfItemGet(){
		// An item number of -1 marks a spot with no hint item, so only then is the search a miss.
		return (itemNumber != -1);
	}
	
	/**
	 * Has to be called before the layer is attached to take effect.
	 */
	public void useImmediate(){
		this.useImmediate = true;
	}

	/**
	 * ヒントアイテムを取得したときのモード
	 */
	private void setItemGetMode() {
		// The popup starts invisible and fades in over 0.2s after a 0.5s delay, while the sprite
		// swap plays.
		if(popup!=null){
			popup.setAlpha(0.f);
			popup.registerEntityModifier(new SequenceEntityModifier( new DelayModifier(0.5f), new AlphaModifier(0.2f,0.f, 1.f) ));
		}
		currentState = NZUseGloveState.NZUseGloveStateGetItem;
		//メニュー内の進捗表示をアクティベート
		StatusManager.getInstance().getStoryManager().setHintItemNumber(act, itemNumber, true);
		setItemEffectColor(new Color(1f, 0.45098f, 0.45098f, 0.95f), new Color(1f, 1f, 1f, 0.2f));
		replaceGloveSpriteWithTextureFileName("item_bg.png");
		ActNazoStatus.NZHint hintItem = StatusManager.getInstance().getStoryManager().getHintItemNumber(act, itemNumber);
		// With no hint record, the reward, the text change and the item image are all skipped, but
		// the progress counter is still shown.
		if(hintItem!=null){
			applyRewardForRewardType(hintItem.getRewardType());
			//テキストを変更
			if(popup!=null){
				popup.removeTexts();
				popup.removeButton(7474);
				popup.addText(getItemPopupTextForRewardType(hintItem.getRewardType()), 26f, Color.WHITE, true);
			}
			//アイテム取得画像を上に乗っける
			TexturePackerTextureRegion texture = (TexturePackerTextureRegion)TextureCache.getTextureRegion(hintItem.getFilename());
			// The item image is a child of the glove sprite, centred on it, so it shrinks and
			// moves with the glove in runItemGetAnimation.
			NZActionSprite itemSprite = new NZActionSprite(gloveSprite.getWidth()/2, gloveSprite.getHeight()/2, texture, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			itemSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			itemSprite.setZIndex(2);
			gloveSprite.attachChild(itemSprite);
			sortChildren();
		}
		//プログレス表示
		showItemgetProgress();
	}
	
	private void showItemgetProgress(){
		//ゲットした数を表示
		final ItemPercentSprite progressSprite = new ItemPercentSprite(330, 770);
		// Takes the count from the story manager, with no act argument.
		int total = StatusManager.getInstance().getStoryManager().getGotHintItemCount();
		progressSprite.setNumber(total);
		progressSprite.setZIndex(100);
		this.attachChild(progressSprite);
		this.sortChildren();
	}
	
	
	/**
	 * A zero-size rectangle used only as a container for the background image and the number text.
	 */
	private static class ItemPercentSprite extends Rectangle {

		NZText text = null;
		Font font = null;

		public ItemPercentSprite(float pX, float pY) {
			super(pX, pY, 0, 0,
					Utils.getBaseGameActivity().getVertexBufferObjectManager());
			
			this.initialize();
		}

		private void initialize() {
			
			final Sprite back = Utils.makeSprite(0, 0, "itemget_per.png");
			this.attachChild(back);
		}

		public void setNumber(int n) {
			
			// Each call frees the previous font and text before building new ones, so repeated
			// calls do not stack labels.
			if (this.text != null && this.font != null) {
				this.font.unload();
				this.font = null;
				Utils.removeEntity(this.text);
			}

			final String ntext = n + "";
			final int length = ntext.length();
			// Longer numbers get smaller type and shift left: 5 gives size 38 at x 35, 12 gives 32
			// at x 32, and 100 gives 26 at x 29.
			final float fontSize = 44 - length * 6;

			this.font = FontFactory.create(Utils.getBaseGameActivity()
					.getFontManager(), Utils.getBaseGameActivity()
					.getTextureManager(), 100, 100, fontSize, true,
					Color.WHITE.getABGRPackedInt());
			this.font.load();

			this.text = new NZText(ntext, 38 - length * 3, 55, 100, 100,
					this.font);

			this.attachChild(this.text);
		}

		@Override
		public void onDetached() {
			Utils.debugLog("item removed font unload ");
			// Frees the font held by the current label when the counter leaves the scene.
			if(this.font != null)
				this.font.unload();
			super.onDetached();
		}
		
		
	}
	
	private void applyRewardForRewardType(ActNazoStatus.NZHint.HintRewardType rewardType) {
		StatusManager.getInstance().getPointManager();
		Utils.debugLog("api Itemget RewardType : "+rewardType);
		// Computed once, before the async request, so the callbacks use the completion status from
		// the moment the item was taken.
		final boolean isComplete = StatusManager.getInstance().getStoryManager().isAllHintItemGet(act);
		switch (rewardType) {
		case IR_TICKET:
			Utils.debugLog("network Ticket get");
			// On success, a completed act triggers a sync with data, and other cases a sync
			// without data.
			WebAPI.addTicketAPIAsync(0, 1, WebAPI.ITEMADD_TYPE.AppItem, new WebAPI.APITransactionListener() {

				@Override
				public void onSucceed() {
					if(isComplete){
						//完成報酬
						WebAPI.sendUserInfoWithDataSync();
					}else{
						WebAPI.sendUserInfoWithNoDataSync();
					}
				}
				
				@Override
				public void onFaild(Exception e) {
					Utils.debugLog("network Ticket get failed");
					// Retrying repeats the whole reward request for the same type, so every
					// failure shows the dialog again until a request succeeds.
					NZDialogBuilder.showNetWorkErrorDialog(new Runnable() {
						@Override
						public void run() {
							applyRewardForRewardType(rewardType);
						}
					});
				}
			});
			
			break;
		case IR_GLOVE:
			Utils.debugLog("network Glove get");
			final int currentAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getCurrentAct();
			// Uses the current act from the progress manager rather than this layer's act field.
			WebAPI.addGloveAPIAsync(0, currentAct, 2, WebAPI.ITEMADD_TYPE.AppItem, new WebAPI.APITransactionListener() {
				
				@Override
				public void onSucceed() {
					if(isComplete){
						//完成報酬
						WebAPI.sendUserInfoWithDataSync();
					}else{
						WebAPI.sendUserInfoWithNoDataSync();
					}
				}
				
				@Override
				public void onFaild(Exception e) {
					Utils.debugLog("network Glove get failed");
					NZDialogBuilder.showNetWorkErrorDialog(new Runnable() {
						@Override
						public void run() {
							applyRewardForRewardType(rewardType);
						}
					});
				}
			});
			break;
		default:
			// Other reward types need no grant call and only sync user info.
			if(isComplete){
				//完成報酬
				WebAPI.sendUserInfoWithDataSync();
			}else{
				WebAPI.sendUserInfoWithNoDataSync();
			}
			break;
		}
	}
	
	private String getItemPopupTextForRewardType(ActNazoStatus.NZHint.HintRewardType rewardType) {
		// Reward types not listed leave the text empty.
		String text = "";
		switch (rewardType) {
		case IR_S_NAZO_ONE:
			text = Utils.getRString("hint_get_nazo1");
			break;
		case IR_S_NAZO_TWO:
			text = Utils.getRString("hint_get_nazo2");
			break;
		case IR_S_NAZO_THREE:
			text = Utils.getRString("hint_get_nazo3");
			break;
		case IR_M_NAZO:
			text = Utils.getRString("hint_get_chunazo");
			break;
		case IR_TICKET:
			text = Utils.getRString("hint_get_ticket");
			break;
		case IR_GLOVE:
			text = Utils.getRString("hint_get_glove");
			break;

		default:
			break;
		}
		return text;
	}
	
	
	private void runItemGetAnimation() {
		//「メニュー」アイコンを読み込む
		TexturePackerTextureRegion texture = (TexturePackerTextureRegion)TextureCache.getTextureRegion("com_menu3_btn.png");
		// The icon is placed near the glove's destination at (540, 920) so the item appears to fly
		// into the menu.
		final NZActionSprite menuSprite = new NZActionSprite(546, 990, texture, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		menuSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		menuSprite.setZIndex(1);
		attachChild(menuSprite);
		sortChildren();
		//手袋が退場したときに、メニューアイコンがアニメーションで拡大して縮小するようにする
		IEntityModifier.IEntityModifierListener removeListener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				//全部揃ったか判別する
				if(StatusManager.getInstance().getStoryManager().isAllHintItemGet(act)){
					currentState = NZUseGloveState.NZUseGloveStateComplete;
					//テキストを表示
					popup.removeTexts();
					popup.removeButton(7474);
					String text = String.format(Utils.getRString("hint_get_complete"),act);
					popup.addText(text, 26f, Color.WHITE);
				}else{
					// Removal and scene updates are posted to the update thread instead of running
					// inside the modifier callback.
					Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							//自動でチュートリアル処理
							if(inTutorial)readerScene.getTheaterLayer().tutorialCorrect();
							remove();
							TextBean textBean = readerScene.getReader().getCurrentTextInfo();
							readerScene.getTheaterLayer().resumeActionsForPage(textBean.getPage());
							// Refreshes the scene's items for the current act and chapter so the
							// new hint takes effect.
							readerScene.applyItems(textBean.getAct(), textBean.getChapter());
						}
					});
				}
			}
		};
		IEntityModifier.IEntityModifierListener moveListener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// The glove is lifted above the other children for the flight, then hidden when
				// the move ends.
				if(gloveSprite != null)gloveSprite.setZIndex(100);
				sortChildren();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if(gloveSprite != null)
					gloveSprite.setVisible(false);
			}
		};
		// Over 0.5s the glove shrinks to a quarter and eases to (540, 920). The menu sequence of
		// 0.5 + 0.2 + 0.2 + 0.1 seconds fires removeListener about 1.0s in, after the glove has
		// landed.
		ScaleModifier scale = new ScaleModifier(0.5f, 1.f, 0.25f);
		MoveModifier move = new MoveModifier(0.5f, xPos, 540, yPos, 920, moveListener, EaseExponentialInOut.getInstance());
		//アイテムを1/4の大きさにして、下の方まで動かす
		DelayModifier delay = new DelayModifier(0.1f, removeListener);
		gloveSprite.registerEntityModifier(scale);
		gloveSprite.registerEntityModifier(move);
		ScaleModifier menuScaleUp = new ScaleModifier(0.2f, 1.f, 1.2f, EaseBackOut.getInstance());
		ScaleModifier menuScaleDown = new ScaleModifier(0.2f, 1.2f, 1.f, EaseBackOut.getInstance());
		menuSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f), menuScaleUp, menuScaleDown, delay));
	}

	private void setNotItemMode() {
		// The state is set first, so the next OK tap removes the layer and resumes the page.
		currentState = NZUseGloveState.NZUseGloveStateNotItem;
		if(popup!=null){
			popup.removeButton(7474);
			popup.removeTexts();
			popup.addText(Utils.getRString("hint_get_no_item"), 26f, Color.WHITE);
			popup.setAlpha(0.f);
			popup.registerEntityModifier(new SequenceEntityModifier( new DelayModifier(0.5f), new AlphaModifier(0.2f,0.f, 1.f) ));
		}
		setItemEffectColor(new Color(0.411765f, 0f, 0.54902f, 0.95f), new Color(1f, 1f, 1f, 0.2f));
		replaceGloveSpriteWithTextureFileName("itemget_noitem.png");
		// The failure sound plays after the popup and sprite have been switched to the no-item
		// look.
		NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEItemFailed);
		
	}

}
