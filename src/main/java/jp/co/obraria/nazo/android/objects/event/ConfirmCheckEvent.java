/*
 * Wraps the reader's confirmation view for the next chapter as an event. eventStart lifts the
 * scene to z-order 4 and enables the concierge, menu, reader and home button parts; the view's
 * listener opens the shop panel, or on confirmation reports the event finished with true.
 * eventFinish unloads the view's sprite sheets and detaches it, so getFrontScene must have been
 * called before it.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.reader.NZReaderConfirmView;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

public class ConfirmCheckEvent extends NZEvent {
	NZMenuLayer menu = null;
    public ConfirmCheckEvent(NZReader reader, NZMenuLayer menu, NZConciergeLayer concierge, NZEventListener l, boolean withStartAnimation) {
		super(13, l, reader, concierge, withStartAnimation);
		this.menu = menu;
	}

	
    @Override
    protected NZScene getFrontScene() {
    	if (frontScene == null){
    		// The act stays the same while the chapter is one past the current one; act 2 chapter
    		// 3 asks about chapter 4.
    		frontScene = new NZReaderConfirmView(reader.getCurrentTextInfo().getAct(), reader.getCurrentTextInfo().getChapter() + 1, reader, this, concierge, eventListener, withStartAnimation);
    		((NZReaderConfirmView) frontScene).setConfirmViewListener(new NZReaderConfirmView.ConfirmViewListener(){

				@Override
				public void onShouldOpenShop() {
					menu.openMenu(NZMenuPanel.Panel.PanelType.SHOP);
				}

				@Override
				public void onConfirmToRead(boolean firstReadFlag) {
					confirmToRead();
					// The listener hears that the event finished before the z-order change is
					// requested.
					eventListener.changeFrontSceneZOrder(ConfirmCheckEvent.this, 4);
				}

				@Override
				public void onAnimationStart() {
				}});
    	}
    	return frontScene;
    }
	private void confirmToRead() {
		eventListener.onFinished(this, true);
	}

    @Override
    protected NZScene getBackgroundScene() {
    	return null;
    }


	@Override
	public void eventFinish() {
		SpriteSheetLoader.unloadSpriteSheet(frontScene.getUsedSpriteSheets());
		Utils.removeEntity(frontScene);
		frontScene = null;
		menu = null;
	}

	@Override
	public void eventStart() {
		eventListener.changeFrontSceneZOrder(this, 4);
		eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit()
		.union(ReaderFuntionalType.CONCIERGE)
		.union(ReaderFuntionalType.MENU)
		.union(ReaderFuntionalType.READER)
		.union(ReaderFuntionalType.HOMEBUTTON));
	}

	@Override
	public boolean isFuntional() {
		// Returns true in every case, unlike events gated on recorded status.
		return true;
	}

	@Override
	public boolean keepReaderFunctional() {
		return false;
	}
}
