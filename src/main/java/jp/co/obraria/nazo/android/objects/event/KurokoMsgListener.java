/*
 * Runs one step of the kuroko dialogue. When the modifier starts, it raises the parent scene's
 * front z-order and adds the shadow. When it ends, it replaces the popup text with a string
 * resource and passes a runnable that shows the next message.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class KurokoMsgListener implements IEntityModifier.IEntityModifierListener {
	final NazoShopIndicatorEvent.MenuOpenEventScene scene;
	private final int eventNo;
	KurokoMsgListener(NazoShopIndicatorEvent.MenuOpenEventScene o, int ev) {
		scene = o;
		eventNo = ev;
	}
	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier,
			IEntity pItem) {
		scene.eventListener.changeFrontSceneZOrder(scene.parent, 20);
		scene.setShadow();
	}
	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier,
			IEntity pItem) {
		// The key is built from the event number and the click count plus one: eventNo 3 with
		// popupClickCount 0 gives "event3_kuroko_msg_1".
		NazoShopIndicatorEvent.MenuOpenEventScene.changePopupTextTo(scene.popup, Utils.getRString("event"+eventNo+"_kuroko_msg_"+( scene.popupClickCount+1)), true, 
				new ShowNextMsgRunnable(this));
	}
}
