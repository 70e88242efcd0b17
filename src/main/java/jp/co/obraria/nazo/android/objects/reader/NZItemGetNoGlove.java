/*
 * Handles the item-get moment when no glove is held. It plays the kuroko sound, shows the glove
 * sprite over a dark backdrop with its effect disabled, places a green kuroko at the bottom
 * centre, and builds a popup whose branch depends on the current point balance. Below 30 points,
 * the popup offers cancel or a trip to the shop. At 30 or more, it offers to exchange 30 points
 * for a glove; that path replaces this layer with a fresh item-get layer for the same item. The
 * cancel and shop paths remove the layer and resume the current page's theater actions.
 */
package jp.co.obraria.nazo.android.objects.reader;

import javax.microedition.khronos.opengles.GL10;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZItemEffect;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.menu.NZShopTicketGloveView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.util.color.Color;

/**
 * Class NZItemGetNoGlove
 * <br>
 * <code>手袋のない状態のアイテムゲットレイヤークラス</code>
 */
public class NZItemGetNoGlove extends NZItemGetLayer {

	// Points needed to exchange for a glove
	private final static int EXCHANGE_GLOVE_POINT = 30;
	/**
	 * Constructor Method
	 * @param pX {@link Float} x座標
	 * @param pY {@link Float} y座標
	 * @param actionType {@link Integer} タイプ
	 * @param itemNumber {@link Integer} アイテム番号
	 * @param readerScene リーダーへの参照
	 */
	public NZItemGetNoGlove(float pX,
			float pY,
			int actionType,
			int itemNumber,
			ReaderScene readerScene) {
		super(pX, pY, actionType, itemNumber, readerScene);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		// Shows the status bar once attached; the exchange path hides it again before this layer
		// is removed.
		this.deployStatusBarWithFlick(true, false);
	}

	@Override
	protected NZItemEffect getItemEffectForState() {
		// The backdrop is 95% opaque black with a faint white second colour; the effect is
		// switched off, so only these colours matter.
		NZItemEffect effect = new NZItemEffect(xPos, yPos, new Color(0.0f, 0.0f, 0.0f, 0.95f), new Color(1.0f, 1.0f, 1.0f, 0.2f));
		effect.setEffectEnabled(false);
		return effect;
	}

	@Override
	protected Sprite getSpriteForState() {
		// The sound plays each time the sprite is built, not when it is drawn.
		NZSoundController.getInstance().playSound( NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko );
		TexturePackerTextureRegion textureTrim = (TexturePackerTextureRegion)TextureCache.getTextureRegion("itemget_glove2.png");

		NZActionSprite sprite = new NZActionSprite(xPos, yPos, textureTrim, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		// Standard alpha blending, so the trimmed texture's transparent pixels show the backdrop
		// through.
		sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		return sprite;
	}

	@Override
	protected NZPopup getPopupForState() {

		NZPopup tempPopup = new NZPopup(20, 470).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER);
		tempPopup.setBackgroundImage("maku_popup3_bg.png");

		tempPopup.setCloseButton(
				new NZPopup.ButtonListener() {
					public void onClick() {
						NZSoundController.getInstance().playSound( NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton );
						NZItemGetNoGlove.this.remove();
						// Resumes the actions for the page of the current text, so the story
						// continues once the popup closes.
						readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
					}
				}
				);

		tempPopup.addButton("maku_popup_cancel_btn.png",
				new NZPopup.ButtonListener() {
					public void onClick() {
						NZSoundController.getInstance().playSound( NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton );
						NZItemGetNoGlove.this.remove();
						readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
					}
				}
				);

		int point = StatusManager.getInstance().getPointManager().getPoint();

		// The literal matches EXCHANGE_GLOVE_POINT, and exactly 30 points falls into the exchange
		// branch. For example, 45 points shows 45 and a remainder of 15.
		if ( point < 30 ) {

			tempPopup.addText(Utils.getRString("hint_get_no_point"),
					26,
					Color.WHITE);

			tempPopup.addButton("maku_popup_shop_btn.png",
					new NZPopup.ButtonListener() {
						public void onClick() {
							NZSoundController.getInstance().playSound( NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton );
							
							// ショップに遷移する前に少し待ち時間
							try { Thread.sleep(300); } catch (InterruptedException e) { Utils.debugLog("NZItemGetNoGlove sleep error:" + e.toString()); }
							
							// Order matters here: the layer is removed first, then the shop panel
							// opens, and only then do the page actions resume.
							NZItemGetNoGlove.this.remove();
							readerScene.getMenuLayer().openMenu(NZMenuPanel.Panel.PanelType.SHOP);
							readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
						}
					}
					);
		}
		else {

			tempPopup.addText(String.format(Utils.getRString("hint_get_no_glove"),
														 point,
														 (point - NZItemGetNoGlove.EXCHANGE_GLOVE_POINT)),
					26,
					Color.WHITE);


			tempPopup.addButton("maku_popup_ok_btn.png",
					new NZPopup.ButtonListener() {
						public void onClick() {
							NZSoundController.getInstance().playSound( NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton );
							// This path does not resume theater actions itself; the Runnable is
							// what swaps in the new layer.
							NZShopTicketGloveView.confirmToExchangeGlove(null, 1, NZItemGetNoGlove.EXCHANGE_GLOVE_POINT, WebAPI.ITEMADD_TYPE.AppPoint, new Runnable() {
								
								@Override
								public void run() {
									// Reopens an item-get layer for the same item at the same
									// position with the flag set to true. After that, the status
									// bar is hidden and this layer is removed.
									readerScene.setItemGetLayer(xPos, yPos, itemNumber, true);
									NZItemGetNoGlove.this.hideStatusBar();
									NZItemGetNoGlove.this.remove();
								}
							});
						}
					}
					);
		}
		return tempPopup;
	}

	@Override
	protected NZKuroko getKurokoForState() {
		NZKuroko tempKuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GREEN);
		// Centres the kuroko on x = 320 and sets its bottom edge at y = 960. For example, a width
		// of 200 gives x = 220.
		tempKuroko.setPosition((320 - (tempKuroko.getWidth()/2)), (960 - tempKuroko.getHeight()));

		return tempKuroko;
	}

}
