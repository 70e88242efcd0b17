/*
 * Handles a tap on the ticket button. It plays the movement sound, switches the menu to the
 * ticket-buying view, advances the popup message, removes the yubi and fades out the spotlight,
 * then takes the button out of the scene.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.util.Utils;

class TicketButtonClickListener implements ClickableRectangle.OnClickListener {
	final NazoShopIndicatorEvent.MenuOpenEventScene scene;
	private final ClickableRectangle ticketButton;
	TicketButtonClickListener(NazoShopIndicatorEvent.MenuOpenEventScene o, ClickableRectangle tb) {
		scene = o;
		ticketButton = tb;
	}
	@Override
	public void onClick(ClickableRectangle pClickableRec,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
		scene.changeMenuViewToTicketBuying();	
		scene.popupNextMsg();
		scene.removeYubi();
		// The button is unregistered before it is removed, so the scene keeps no touch area for a
		// detached entity.
		scene.unregisterTouchArea(ticketButton);
		scene.fadeOutSpotLight();
		Utils.removeEntity(ticketButton);
	}
}
