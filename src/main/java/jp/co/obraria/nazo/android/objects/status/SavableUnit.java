package jp.co.obraria.nazo.android.objects.status;

import java.io.Serializable;

public class SavableUnit implements Serializable{

	private static final long serialVersionUID = 7333755981496412398L;


	/**
	 * While true, the manager's saveInstance writes nothing.
	 */
	protected boolean			avoidSave  =	false;

	/**
	 * Writes this unit to its file; the managers override it, other units save with their owner.
	 */
	public void saveInstance() {
	}
}
