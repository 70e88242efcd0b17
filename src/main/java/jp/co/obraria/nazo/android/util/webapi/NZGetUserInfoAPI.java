/*
 * Fetches the current user's info from the server, sending only the user id, with its own timeout
 * pair set in the runnable's constructor.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

public class NZGetUserInfoAPI extends WebAPI {

	public NZGetUserInfoAPI() {
		super(API_TYPE.GetUserInfo);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new GetUserInfoRunnable();
	}

	private class GetUserInfoRunnable extends WebAPIRunnable {

		public GetUserInfoRunnable() {
			super(type);
			// Of the runnables in these classes, only this one sets its own timeout values.
			setTimeout(60000, 80000);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			String uid = String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id());
			post.addEncryptedParameter("u_id", uid);
		}
		
	}
}
