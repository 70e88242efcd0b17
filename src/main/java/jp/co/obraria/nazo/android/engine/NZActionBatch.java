package jp.co.obraria.nazo.android.engine;

import java.util.ArrayList;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZActionBatch {
	private ArrayList<NZAction> actionArray = null;

	private String key;
	private float duration = 0f;

	public NZActionBatch(Element actionBatchElement) {
		super();
		// The duration has to be computed before the actions are parsed, because every NZAction is
		// built with this value; swapping the two lines would pass 0 to each action.
		duration = getMaxDuration(actionBatchElement);
		actionArray = parseActionBatchForActionsFromElement(actionBatchElement);
	}

	public void clear() {
		for (NZAction action : actionArray) {
			action.clear();
		}
		actionArray.clear();
		key = null;
	}

	private ArrayList<NZAction> parseActionBatchForActionsFromElement(
			Element actionBatchElement) {
		int repeat = 0;
		float hold = 0f;
		{
			String spriteKey = actionBatchElement.getAttribute("keyref");
			key = spriteKey;
		}
		{
			String repeatString = actionBatchElement.getAttribute("repeat");
			if (!repeatString.isEmpty()) {
				// Integer.parseInt and Float.parseFloat throw NumberFormatException when hold is
				// missing or empty while repeat is set, so a batch that has repeat must also carry
				// hold.
				repeat = Integer.parseInt(repeatString);
				hold = Float.parseFloat(actionBatchElement.getAttribute("hold"));
			}
		}

		ArrayList<NZAction> array = new ArrayList<NZAction>();
		NodeList actionList = actionBatchElement
				.getElementsByTagName("action");
		// getElementsByTagName matches descendants at any depth, not only direct children, in
		// document order.
		for (int i = 0; i < actionList.getLength(); ++i) {
			Element actionElement = (Element) actionList.item(i);
			NZAction action = new NZAction(actionElement, key, duration, repeat,
					hold);

			array.add(action);
		}

		return array;
	}

	/**
	 * This returns the longest duration plus waitTime over all actions, for example 2 + 0.5 and 1
	 * + 3 give 4. It is 0 when there are no actions, and either attribute missing makes parseFloat
	 * throw.
	 */
	private float getMaxDuration(Element actionBatchElement) {
		float maxDuration = 0f;

		NodeList actionList = actionBatchElement
				.getElementsByTagName("action");
		for (int i = 0; i < actionList.getLength(); ++i) {
			Element actionElement = (Element) actionList.item(i);
			float duration = Float.parseFloat(actionElement
					.getAttribute("duration"));
			float waitTime = Float.parseFloat(actionElement
					.getAttribute("waitTime"));
			float totalDuration = duration + waitTime;

			if (totalDuration > maxDuration) {
				maxDuration = totalDuration;
			}
		}

		return maxDuration;
	}

	public String getKey() {
		return key;
	}

	public void runActionBatchWithForwardAction(){
		for (NZAction action : actionArray) {
			action.runForwardAction();
		}
	}
	
	public void runActionBatchWithForwardInstantAction(){
		for (NZAction action : actionArray) {
			action.runForwardInstantAction();
		}
	}
	
	public void runActionBatchWithBackwardAction(){
		for (NZAction action : actionArray) {
			action.runBackwardAction();
		}
	}
	
	public void runLoopActions(){
		for (NZAction action : actionArray) {
			// Only actions whose modifier is a LoopEntityModifier are started again; all the
			// others are left untouched.
			if(action.getAction() instanceof LoopEntityModifier){
				action.runForwardAction();
			}
		}
	}
}
