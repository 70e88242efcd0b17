/*
 * Contract for components whose scrolling can be switched on and off and queried.
 */
package jp.co.obraria.nazo.android;

public interface ScrollEnable {

	public void setScrollEnable(boolean sw);
	public boolean isScrollEnable();
}
