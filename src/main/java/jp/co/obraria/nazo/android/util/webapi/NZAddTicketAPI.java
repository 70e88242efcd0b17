/*
 * Sends a ticket change to the server: the constructor stores ticket, used-ticket and point counts
 * plus an add type, and AddTicketRunnable writes them, the user id and the current ticket count as
 * encrypted parameters.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

public class NZAddTicketAPI extends WebAPI {

	int tickets = 0;
	int use_ticket = 0;
	int point = 0;
	ITEMADD_TYPE addType = ITEMADD_TYPE.None;
	
	public NZAddTicketAPI(int tickets, int use_ticket, int point, ITEMADD_TYPE addType) {
		super(API_TYPE.AddTicket);
		this.tickets = tickets;
		this.use_ticket = use_ticket;
		this.point = point;
		this.addType = addType;
	}
	
	public NZAddTicketAPI(int tickets, int point, ITEMADD_TYPE addType) {
		// The used-ticket count is read from the point manager when the object is constructed.
		this(tickets, StatusManager.getInstance().getPointManager().getUsedTicket(), point, addType);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new AddTicketRunnable();
	}

	public class AddTicketRunnable extends WebAPIRunnable{

		public AddTicketRunnable() {
			super(type);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			String uid = String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id());
			post.addEncryptedParameter("u_id", uid);
			post.addEncryptedParameter("ticket", String.valueOf(tickets));
			post.addEncryptedParameter("use_ticket", String.valueOf(use_ticket));
			// The remaining ticket count is read when the parameters are built, so it reflects any
			// change made after construction.
			int re_ticket = StatusManager.getInstance().getPointManager().getTicket();
			post.addEncryptedParameter("re_ticket", String.valueOf(re_ticket));
			post.addEncryptedParameter("point", String.valueOf(point));
			post.addEncryptedParameter("add_type", String.valueOf(addType.getValue()));
			// campaign_id is always sent as "0".
			post.addEncryptedParameter("campaign_id", "0");
		}
		
	}

}
