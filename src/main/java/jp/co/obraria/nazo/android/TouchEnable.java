package jp.co.obraria.nazo.android;

/**
 * Implemented by entities and scenes whose touch handling can be switched on and off.
 */
public interface TouchEnable {

	public void setEnable(boolean sw);
	public boolean getEnable();
}
