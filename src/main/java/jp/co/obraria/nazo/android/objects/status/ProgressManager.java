/*
 * Keeps reading progress as a saved singleton: one overall ProgressBean plus one per act, loaded
 * from the PROGRESS store through StatusManager. The getters hand out the live beans, and
 * ProgressBean's setters do not save, so a caller that changes them must call saveInstance for the
 * change to persist.
 */
package jp.co.obraria.nazo.android.objects.status;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.status.StatusManager.ManagerType;

/**
 * 読書の進行状況を保持する
 *
 */
public class ProgressManager extends SavableUnit {
	private static final long serialVersionUID = 2984032415260171738L;
	/**
	 * Per-act records are indexed by act number, 0 (tutorial) to 10.
	 */
	private static final int ACTCOUNT = 11;
	private static ProgressManager instance = null;

	ProgressBean progressInfo = new ProgressBean();
	ArrayList<ProgressBean> actDetailProgress = new ArrayList<ProgressBean>();

	public ProgressManager() {
		// Fills every act slot, so get(act) works for acts 0 to 10 without a null check.
		for (int i = 0; i < ACTCOUNT; i++) {
			actDetailProgress.add(new ProgressBean());
		}
	}

	public static synchronized ProgressManager getInstance() {
		if (instance == null)
			instance = (ProgressManager) StatusManager.getInstanceFromFile(ManagerType.PROGRESS);
		return instance;
	}

	public static synchronized void reset() {
		instance = new ProgressManager();
	}

	public void setAvoidSave(boolean sw) {
		avoidSave = sw;
	}

	@Override
	public void saveInstance() {
		if (!avoidSave)
			StatusManager.saveStates(this, ManagerType.PROGRESS);
	}

	/**
	 * The overall record: current act and chapter, and the furthest released act and chapter.
	 */
	public ProgressBean getProgressInfo() {
		return progressInfo;
	}

	public ArrayList<ProgressBean> getActDetailProgress() {
		return actDetailProgress;
	}
}
