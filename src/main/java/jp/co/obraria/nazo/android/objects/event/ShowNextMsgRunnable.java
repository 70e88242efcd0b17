/*
 * Runs after the popup text change, showing the next message and restoring front z-order 20.
 */
package jp.co.obraria.nazo.android.objects.event;

class ShowNextMsgRunnable implements Runnable {
	final KurokoMsgListener listener;
	ShowNextMsgRunnable(KurokoMsgListener o) {
		listener = o;
	}
	@Override
	public void run() {
		listener.scene.popupNextMsg();
		listener.scene.eventListener.changeFrontSceneZOrder(listener.scene.parent, 20);
	}
}
