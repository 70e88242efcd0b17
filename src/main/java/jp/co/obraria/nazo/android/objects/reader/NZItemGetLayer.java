/*
 * The abstract base for the item-get overlay shown over the reader. A static factory picks one of
 * three subclasses from the stored hint-item state and the glove count. The constructor then calls
 * four abstract hooks in a fixed order (effect, sprite, Kuroko, popup), attaches what they return
 * and starts the entry animations. Subclasses use the protected helpers to swap the glove sprite,
 * slide the status bar in and out, and tear the layer down through remove(). remove() reports to
 * the parent ReaderScene.
 */
package jp.co.obraria.nazo.android.objects.reader;

import android.opengl.GLES20;
import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZItemEffect;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar.BadgeType;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicOut;

public abstract class NZItemGetLayer extends NZScene{	
	protected int act = 0;
	protected int itemNumber = -1;
	protected float xPos;
	protected float yPos = 0.0f;
	
	protected Sprite gloveSprite;
	protected NZItemEffect itemEffect;
	protected NZKuroko kuroko;
	protected NZPopup popup;
	/**
	 * Built together with the layer, but deployStatusBarWithFlick only attaches it to the scene.
	 */
	NZStatusBar statusbar = new NZStatusBar();
	protected ReaderScene readerScene; // 上位レイヤー

	
	enum NZItemGetLayerState {
		NZItemGetLayerStateNoGlove,
		NZItemGetLayerStateUseGlove,
		NZItemGetLayerStateItemAlreadyGet
	}
	
	protected static final String[] spriteSheets = {};
	/**
	 * The hooks run before the subclass constructor body, so only the base fields assigned above
	 * are ready inside them.
	 */
	public NZItemGetLayer(float pX, float pY, int act, int itemNumber, ReaderScene readerScene) {
		super(spriteSheets);
		
		// Alpha 0 keeps the layer's own background invisible, so only its children show over the
		// reader.
		setColor(1, 1, 1, 0);
		
		this.act = act;
		this.itemNumber = itemNumber;
		this.xPos = pX;
		this.yPos = pY;
		this.readerScene = readerScene;
		
		// アイテムエフェクトを設定
		itemEffect = getItemEffectForState();
		if(itemEffect != null) {
			attachChild(itemEffect);
		}
		
		// スプライトを設定
		gloveSprite = getSpriteForState();
		if(gloveSprite != null) {
			gloveSprite.setZIndex(3);
			attachChild(gloveSprite);
		}
		
		// クロコを設定
		kuroko = getKurokoForState();
		// The Kuroko and the popup hooks must return non-null; the effect and the sprite may be
		// null.
		kuroko.setZIndex(10);
		kuroko.setY(kuroko.getY() + 200);
		// Slides the Kuroko back up to where the hook placed it, with an overshoot ease; for
		// example, a y of 700 becomes 900 and then animates back to 700 over 0.3 s.
		kuroko.registerEntityModifier(new MoveYModifier(0.3f, kuroko.getY(), kuroko.getY() - 200, EaseBackOut.getInstance()));
		attachChild(kuroko);
		
		// ポップアップを設定
		popup = getPopupForState();
		popup.setZIndex(11);
		attachChild(popup);
		registerTouchArea(popup);
		
		popup.setAlpha(0);
		// The popup stays invisible for the 0.3 s Kuroko slide, then fades in over 0.2 s.
		popup.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.3f), new AlphaModifier(0.2f, 0, 1)));
		
		// Applies the z indices 3, 10 and 11, so the popup is drawn over the Kuroko, which is
		// drawn over the glove sprite.
		sortChildren();	
	}
	
	// 子クラスごとに
	abstract protected Sprite getSpriteForState(); //スプライト
	abstract protected NZItemEffect getItemEffectForState(); //効果
	abstract protected NZKuroko getKurokoForState(); // クロコ
	abstract protected NZPopup getPopupForState(); // ポップアップ
	
	/**
	 * shouldSkipAnimation only matters in the use-glove case, where it calls useImmediate right
	 * after construction.
	 */
	public static NZItemGetLayer getNZItemGetLayerInstance(float pX, float pY, int act, int itemNumber, ReaderScene readerScene, boolean shouldSkipAnimation) {
		NZItemGetLayer layer = null;
		NZItemGetLayerState state = determinePreGloveUsageState(act, itemNumber);
		
		switch (state) {
		case NZItemGetLayerStateNoGlove:
			layer = new NZItemGetNoGlove(pX, pY, act, itemNumber, readerScene);
			break;
		case NZItemGetLayerStateUseGlove:
			NZItemGetUseGlove glove = new NZItemGetUseGlove(pX, pY, act, itemNumber, readerScene);
			layer = glove;
			if (shouldSkipAnimation) {
				glove.useImmediate();
			}
			break;
			
		case NZItemGetLayerStateItemAlreadyGet:
			layer = new NZItemGetAlreadyGet(pX, pY, act, itemNumber, readerScene);
		}
		return layer;
	}

	// アイテム取得状況とグローブ所持数から状態を決定
	private static NZItemGetLayerState determinePreGloveUsageState(int actNumber, int itemNumber){
		// The held-item check comes first, so a held item always gives the already-got layer, even
		// when the player has no gloves.
		if (StatusManager.getInstance().getStoryManager().isHintItemGetForItemNumber(actNumber, itemNumber)) {
			// 既にアイテムを保持している
			return NZItemGetLayerState.NZItemGetLayerStateItemAlreadyGet;
		}
		if (StatusManager.getInstance().getPointManager().getGlove() < 1) {
			// グローブを1個も持っていない。
			return NZItemGetLayerState.NZItemGetLayerStateNoGlove;
		} else {
			// グローブを持っている。
			return NZItemGetLayerState.NZItemGetLayerStateUseGlove;
		}
	}
	
	
	
	protected void setItemEffectColor(Color bColor, Color mColor) {
		if(itemEffect != null) {
			itemEffect.setBackgroundColor(bColor);
			itemEffect.setMainColor(mColor);			
		}
	}
	protected void replaceGloveSpriteWithTextureFileName(String fileName){
		Utils.removeEntity(gloveSprite);
		gloveSprite = null;
		// The cast requires the cache to hold a TexturePacker region under this name. The new
		// sprite uses the xPos and yPos from the constructor, and its z index of 3 puts it on the
		// same layer as the sprite it replaces.
		TexturePackerTextureRegion texture = (TexturePackerTextureRegion) TextureCache.getTextureRegion(fileName);
		gloveSprite = new NZActionSprite(xPos, yPos , texture,
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		// Standard alpha blending, so transparent pixels in the texture let the scene behind show
		// through.
		gloveSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gloveSprite.setZIndex(3);

		attachChild(gloveSprite);
		this.sortChildren();
	}
	
	protected void deployStatusBarWithFlick(final boolean flickPoint, final boolean flickGlove) {
		if(statusbar == null) {
			statusbar = new NZStatusBar();
		}
		// The bar starts just above the top edge and slides down to y = 0 over 0.5 s. Once it
		// arrives it flicks the requested counters, waits 2.5 s, slides back up over 0.5 s and is
		// detached: about 3.5 s in all.
		statusbar.setPosition(0, - statusbar.getHeight());
		statusbar.setZIndex(10);
		attachChild(statusbar);
		sortChildren();
		IEntityModifierListener modifierListener = new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				IEntityModifierListener finishListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(statusbar);
					}
				};
				
				if (flickGlove) {					
					statusbar.flickBadge(BadgeType.GLOVE, 10, 0.25f);
				}
				if (flickPoint) {					
					statusbar.flickPoints(10, 0.25f);
				}
				
				DelayModifier waitDelay = new DelayModifier(2.5f);
				MoveModifier move = new MoveModifier(0.5f, 0, 0, 0, -statusbar.getHeight(), finishListener, EaseCubicIn.getInstance());
				SequenceEntityModifier modifier = new SequenceEntityModifier(waitDelay, move);
				statusbar.registerEntityModifier(modifier);
			}
		};
		statusbar.registerEntityModifier(new MoveModifier(0.5f, 0, 0, -statusbar.getHeight(), 0, modifierListener, EaseCubicOut.getInstance()));
	}
	
	//クラス自体をシーンから消す。
	protected void remove() {
		// Each part is detached and then cleared to null. The layer must be a direct child of a
		// ReaderScene, because the parent is cast to that type below.
		Utils.removeEntity(kuroko);
		kuroko = null;

		Utils.removeEntity(gloveSprite);
		gloveSprite = null;

		Utils.removeEntity(itemEffect);
		itemEffect = null;

		ReaderScene rScene = (ReaderScene) this.getParent();
		rScene.unregisterTouchArea(this);
		unregisterTouchArea(this.popup);
		this.popup = null;
		// The ReaderScene is told before the layer detaches itself.
		rScene.removeItemGetLayer();
		Utils.removeEntity(this);
	}
	
	
	
	protected void hideStatusBar() {
		if (null == statusbar) {
			return;
		}
		
		// modifier解除
		statusbar.clearEntityModifiers();
		statusbar.registerEntityModifier(new MoveModifier(0.2f, statusbar.getX(), 0, statusbar.getY(), -statusbar.getHeight(), new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				Utils.removeEntity(statusbar);
				NZItemGetLayer.this.readerScene.updateUI();
			}
		}, EaseBackInOut.getInstance()));
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return null;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}
}
