/*
 * Asks the server for a purchase token for the current user; the runnable's only parameter is the
 * user id from the property manager.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

public class NZGetPurchaseTokenAPI extends WebAPI {

	public NZGetPurchaseTokenAPI() {
		super(API_TYPE.GetPurchaseToken);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new GetPruchaseTokenRunnabl();
	}
	
	private class GetPruchaseTokenRunnabl extends WebAPIRunnable {

		public GetPruchaseTokenRunnabl() {
			// Passes the API type constant directly; it is the same value the outer constructor
			// gives the base class.
			super(API_TYPE.GetPurchaseToken);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			String uid = String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id());
			post.addEncryptedParameter("u_id", uid);
		}
		
	}

}
