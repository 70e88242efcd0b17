/*
 * The item-get layer used when the hint item for this act and item number is already held. It
 * shows no item effect and no glove sprite, only a green Kuroko and a popup. The popup text
 * depends on whether every hint item of the act is held. Both popup buttons play a sound, remove
 * the layer and resume the theater's actions for the reader's current page.
 */
package jp.co.obraria.nazo.android.objects.reader;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.engine.objects.NZItemEffect;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZKuroko.KurokoColor;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZPopup.ButtonListener;
import jp.co.obraria.nazo.android.objects.NZPopup.PUFrameType;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;

public class NZItemGetAlreadyGet extends NZItemGetLayer{
	public NZItemGetAlreadyGet(float pX, float pY, int act, int itemNumber,
			ReaderScene readerScene) {
		super(pX, pY, act, itemNumber, readerScene);
	}

	@Override
	protected NZItemEffect getItemEffectForState() {
		// Returning null here and in getSpriteForState makes the base constructor skip attaching
		// these parts.
		return null;
	}

	@Override
	protected Sprite getSpriteForState() {
		return null;
	}

	@Override
	protected NZPopup getPopupForState() {
		// The Kuroko sound plays while the popup is built, which happens inside the base
		// constructor.
		NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEKuroko);
		
		NZPopup tempPopup = new NZPopup(20, 470).setFrame(PUFrameType.PU_FRAME_CENTER);
		tempPopup.setBackgroundImage("maku_popup3_bg.png");
		
		if (StatusManager.getInstance().getStoryManager().isAllHintItemGet(act)) {
			// 全ヒントアイテム獲得済み
			tempPopup.addText(Utils.getRString("hint_get_already_complete"), 26, Color.WHITE);
		} else {
			tempPopup.addText(Utils.getRString("hint_get_already_get"), 26, Color.WHITE);
		}
		
		tempPopup.setCloseButton(new ButtonListener(){
			@Override
			public void onClick() {
				final NZSoundController sound = NZSoundController.getInstance();
				sound.playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				// remove() detaches the layer but leaves readerScene assigned, so the next line
				// can still resume the page afterwards.
				NZItemGetAlreadyGet.this.remove();
				NZItemGetAlreadyGet.this.readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
			}
			
		});
	
		tempPopup.addButton("maku_popup_ok_btn.png", new ButtonListener() {
			@Override
			public void onClick() {
				final NZSoundController sound = NZSoundController.getInstance();
				sound.playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				NZItemGetAlreadyGet.this.remove();
				NZItemGetAlreadyGet.this.readerScene.getTheaterLayer().resumeActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
			}
		});
		return tempPopup;
	}
	

	@Override
	protected NZKuroko getKurokoForState() {
		
		NZKuroko tempKuroko = new NZKuroko(0, 0, KurokoColor.KC_GREEN);
		// Places the Kuroko centred on x = 320 with its bottom edge at y = 960. The base
		// constructor then drops it 200 lower and slides it back up.
		tempKuroko.setPosition(320 - tempKuroko.getWidth()/2, 960 - tempKuroko.getHeight());
				
		
		return tempKuroko;
	}
}
