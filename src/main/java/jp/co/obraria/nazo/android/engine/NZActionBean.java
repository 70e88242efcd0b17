package jp.co.obraria.nazo.android.engine;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * This holds three modifiers for one action; each starts as a one-second DelayModifier, so the
 * getters never return null until clear() is called.
 */
public class NZActionBean {
	private IEntityModifier action = new DelayModifier(1f);
    private IEntityModifier actionInstant = new DelayModifier(1f);
    private IEntityModifier reverseInstant = new DelayModifier(1f);
	
    /**
     * After clear() every getter returns null, so callers must not start these modifiers again.
     */
    public void clear(){
    	action = null;
    	actionInstant = null;
    	reverseInstant = null;
    }
    
	public IEntityModifier getAction() {
		return action;
	}
	
	public void setAction(IEntityModifier action) {
		this.action = action;
	}
	
	public IEntityModifier getActionInstant() {
		return actionInstant;
	}
	
	public void setActionInstant(IEntityModifier actionInstant) {
		this.actionInstant = actionInstant;
	}
	
	public IEntityModifier getReverseInstant() {
		return reverseInstant;
	}
	
	public void setReverseInstant(IEntityModifier reverseInstant) {
		this.reverseInstant = reverseInstant;
	}
}
