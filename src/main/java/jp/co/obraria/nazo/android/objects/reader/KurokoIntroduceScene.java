/*
 * A full-screen overlay that asks the player to pay 100 points to keep reading, or tells them to
 * buy a ticket when they hold fewer than 100. Construction builds, in order, a backdrop, a red
 * Kuroko with its sound, the popup, then the status bar. Each button reports through the listener
 * held in kurokoIntroduceListener and then calls popScene on the base game activity. The default
 * listener does nothing, so callers must set theirs before the first click.
 */
package jp.co.obraria.nazo.android.objects.reader;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZKuroko.KurokoColor;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZPopup.ButtonListener;
import jp.co.obraria.nazo.android.objects.NZPopup.PUFrameType;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar.BadgeType;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;

public class KurokoIntroduceScene extends NZScene{	
	public static class KurokoIntroduceListener {
		public void onOKClick(KurokoIntroduceType type){}
		public void onCancel(){}
		public void onClicked(){}
	}
	public enum KurokoIntroduceType {
		POINT,
		SHOP
	}
	private static final String[] sprites = {"common", "common2", "lighting"};
	public KurokoIntroduceScene() {
		super(sprites);
		setColor(Color.TRANSPARENT);
		initialize();
	}
	
	/**
	 * Attachment order sets drawing order here, since no z index is set: the backdrop is drawn
	 * first and the status bar last, on top of the popup.
	 */
	private void initialize() {
		setBackMask();
		setKuroko();
		setPopup();
		setStatusBar();
	}

	/**
	 * 背景暗転のためのスプライトを生成
	 */
	private void setBackMask() {
		Sprite back = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");
		attachChild(back);
	}

	/**
	 * ステータスバーを設定
	 */
	private void setStatusBar() {
		NZStatusBar statusbar = new NZStatusBar();
		attachChild(statusbar);

		statusbar.flickBadge(BadgeType.TICKET, -1, 0.5f);
		statusbar.flickPoints(-1, 0.5f);
	}
	
	private void setKuroko() {
		NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEKuroko);
		NZKuroko kuroko = new NZKuroko(240, 820, KurokoColor.KC_RED);
		attachChild(kuroko);
	}
	
	private void setPopup() {
		NZPopup popup = new NZPopup(20,450).setFrame(PUFrameType.PU_FRAME_CENTER).setBackgroundImage("maku_popup2_bg.png");
		int point = StatusManager.getInstance().getPointManager().getPoint();
		// The 100-point threshold must stay equal to the one in responseToOkButton, or the text
		// will not match what OK does.
		if (point < 100) {
			popup.addText(Utils.getRString("reader_buy_ticket_inorder_to_read"), 27, Color.WHITE);
		} else {
			// The format receives the current balance and the balance after paying; for example,
			// 250 points gives 250 and 150.
			popup.addText(String.format(Utils.getRString("reader_consume_point_inorder_to_read"), point, point - 100), 27, Color.WHITE);
		}
		popup.setCloseButton(new ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				// The close button and the cancel button behave the same way: onClicked, then
				// onCancel, then the scene is popped.
				kurokoIntroduceListener.onClicked();
				kurokoIntroduceListener.onCancel();
				Utils.getBaseGameActivity().popScene();
			}
		});
		popup.addButton("maku_popup_cancel_btn.png", new ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				kurokoIntroduceListener.onClicked();
				kurokoIntroduceListener.onCancel();
				Utils.getBaseGameActivity().popScene();
			}
		});
		popup.addButton("maku_popup_ok_btn.png", new ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				
				try {
					// This blocks the thread running the click handler for 300 ms after the OK
					// sound starts, so nothing else on that thread runs meanwhile. An interrupt is
					// only logged, and handling goes on.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Utils.debugLog("KurokoIntroduceScene sleep error:" + e.toString());
				}
				responseToOkButton();
			}
		});
		attachChild(popup);
		registerTouchArea(popup);
	}
	
	private void responseToOkButton() {
		// The balance is read again at click time, so the branch follows the current balance, not
		// the one shown in the text.
		int point = StatusManager.getInstance().getPointManager().getPoint();
		if (point >= 100) {
			// onOKClick(POINT) runs only when doConsumePoints runs the Runnable, while onClicked
			// and popScene below run straight after the call on both paths.
			NZChargingItemManipulator.getInstance().doConsumePoints(100, new Runnable() {
				@Override
				public void run() {
					kurokoIntroduceListener.onOKClick(KurokoIntroduceType.POINT);
				}
			});
		} else {
			kurokoIntroduceListener.onOKClick(KurokoIntroduceType.SHOP);
		}
		kurokoIntroduceListener.onClicked();
		Utils.getBaseGameActivity().popScene();
	}
	
	/**
	 * Package-private, and it starts as a no-op instance; the setter takes any value without
	 * checking it.
	 */
	KurokoIntroduceListener kurokoIntroduceListener = new KurokoIntroduceListener();
	public void setKurokoIntroduceListener(KurokoIntroduceListener listener) {
		kurokoIntroduceListener = listener;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}
}
