package jp.co.obraria.nazo.android.objects.status;

import jp.co.obraria.nazo.android.objects.status.StatusManager.ManagerType;

/**
 * ポイント・チケット・手袋の所持数を保持する
 *
 */
public class PointManager extends SavableUnit {
	private static final long serialVersionUID = -6081565209473617016L;
	/**
	 * Most tickets and gloves one may hold; the status bar badges show two digits.
	 */
	private static final int TICKET_LIMIT = 99;
	private static final int GLOVE_LIMIT = 99;
	private static PointManager instance = null;

	int point = 0;
	int allPoint = 0;
	int ticket = 0;
	int glove = 0;
	/**
	 * Tickets and gloves used since the last report to the server.
	 */
	int usedTicket = 0;
	int usedGlove = 0;
	int payDonation = 0;

	public static synchronized PointManager getInstance() {
		if (instance == null)
			instance = (PointManager) StatusManager.getInstanceFromFile(ManagerType.POINT);
		return instance;
	}

	public static synchronized void reset() {
		instance = new PointManager();
	}

	public void setAvoidSave(boolean sw) {
		avoidSave = sw;
	}

	@Override
	public void saveInstance() {
		if (!avoidSave)
			StatusManager.saveStates(this, ManagerType.POINT);
	}

	public static boolean isTicketLegal(int total) {
		return total <= TICKET_LIMIT;
	}

	public static boolean isGloveLegal(int total) {
		return total <= GLOVE_LIMIT;
	}

	/**
	 * Uses count tickets and counts them for the next report; refused, changing nothing, when
	 * fewer are held.
	 */
	public void consumeTicket(int count) {
		if (count > ticket)
			return;
		ticket -= count;
		usedTicket += count;
		saveInstance();
	}

	/**
	 * Changes the held tickets only; a negative count gives tickets back.
	 */
	public void consumeTicketWithoutApi(int count) {
		if (count > ticket)
			return;
		ticket -= count;
		saveInstance();
	}

	/**
	 * Uses one glove and counts it for the next report; refused when none is held.
	 */
	public void useGlove() {
		if (glove < 1)
			return;
		glove--;
		usedGlove++;
		saveInstance();
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
		saveInstance();
	}

	public void setAllPoint(int allPoint) {
		this.allPoint = allPoint;
		saveInstance();
	}

	public int getTicket() {
		return ticket;
	}

	public void setTicket(int ticket) {
		this.ticket = ticket;
		saveInstance();
	}

	public int getGlove() {
		return glove;
	}

	public void setGlove(int glove) {
		this.glove = glove;
		saveInstance();
	}

	public int getUsedTicket() {
		return usedTicket;
	}

	public void setUsedTicket(int usedTicket) {
		this.usedTicket = usedTicket;
		saveInstance();
	}

	public int getUsedGlove() {
		return usedGlove;
	}

	public void setUsedGlove(int usedGlove) {
		this.usedGlove = usedGlove;
		saveInstance();
	}

	public void setPayDonation(int payDonation) {
		this.payDonation = payDonation;
		saveInstance();
	}
}
