package jp.co.obraria.nazo.android.engine;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.theater.NZTheaterLayer;

import org.andengine.entity.Entity;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZPage{
	private int pageNumber = -1;
	private ArrayList<NZActionBatch> actionBatchArray = null;

	public NZPage(Element pageElement){
		actionBatchArray = parsePageForActionBatchFromElement(pageElement);
	}

	public void clear() {
		for (NZActionBatch actionBatch : actionBatchArray) {
			actionBatch.clear();
		}

		actionBatchArray.clear();
	}

	private ArrayList<NZActionBatch> parsePageForActionBatchFromElement(
			Element pageElement) {
		// The number attribute is required, because parseInt throws when it is missing or empty.
		pageNumber = Integer.parseInt(pageElement
				.getAttribute("number"));

		ArrayList<NZActionBatch> batchArray = new ArrayList<NZActionBatch>();
		NodeList actionBatchList = pageElement
				.getElementsByTagName("actionBatch");
		for (int i = 0; i < actionBatchList.getLength(); ++i) {
			Element actionBatchElement = (Element) actionBatchList.item(i);
			NZActionBatch actionBatch = new NZActionBatch(actionBatchElement);
			batchArray.add(actionBatch);
		}

		return batchArray;
	}

	public void skipRunningAction() {
		for (NZActionBatch actionBatch : actionBatchArray) {
			// A batch whose key has no sprite in the shared sprite map is skipped, and the same
			// lookup is used when pausing and resuming.
			Entity sprite = NZTheaterLayer.getSpriteMap().get(
					actionBatch.getKey());

			if (sprite != null) {
				// Force-finishing runs the sprite's modifiers straight to their end state, so the
				// next run starts from the final positions rather than from the middle of a
				// transition.
				sprite.forceFinishEntityModifiers();
			}
		}
	}

	public void pauseRunningAction() {
		for (NZActionBatch actionBatch : actionBatchArray) {
			Entity sprite = NZTheaterLayer.getSpriteMap().get(
					actionBatch.getKey());

			if (sprite != null) {
				sprite.pauseEntityModifiers();
			}
		}
	}

	public void resumeAction() {
		for (NZActionBatch actionBatch : actionBatchArray) {
			Entity sprite = NZTheaterLayer.getSpriteMap().get(
					actionBatch.getKey());

			if (sprite != null) {
				sprite.resumeEntityModifiers();
			}
		}
	}

	public void runForwardAction() {
		// Modifiers still running from an earlier step are finished first so that they don't
		// overlap with the new ones; the forward instant and backward runs do the same.
		skipRunningAction();
		for (NZActionBatch actionBatch : actionBatchArray) {
			actionBatch.runActionBatchWithForwardAction();
		}
	}

	public void runForwardInstantAction() {
		skipRunningAction();
		for (NZActionBatch actionBatch : actionBatchArray) {
			actionBatch.runActionBatchWithForwardInstantAction();
		}
	}

	public void runBackwardAction() {
		skipRunningAction();
		for (NZActionBatch actionBatch : actionBatchArray) {
			actionBatch.runActionBatchWithBackwardAction();
		}
	}
	
	/**
	 * This one doesn't skip running modifiers first, so loops start on top of whatever is already
	 * playing.
	 */
	public void runLoopActions(){
		for (NZActionBatch actionBatch : actionBatchArray) {
			actionBatch.runLoopActions();
		}
	}
	
}
