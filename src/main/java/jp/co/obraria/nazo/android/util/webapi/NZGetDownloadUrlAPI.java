/*
 * Requests a download URL for one act number. The runnable sends the act with chap fixed at "0"
 * and ver fixed at "1".
 */
package jp.co.obraria.nazo.android.util.webapi;

public class NZGetDownloadUrlAPI extends WebAPI {
	int act;
	public NZGetDownloadUrlAPI(int actNo) {
		super(API_TYPE.GetDownloadUrl);
		act = actNo;
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new GetDownloadUrlRunnalbe();
	}

	public class GetDownloadUrlRunnalbe extends WebAPIRunnable{

		public GetDownloadUrlRunnalbe() {
			super(type);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			post.addEncryptedParameter("act", String.valueOf(act));
			post.addEncryptedParameter("chap", "0");
			post.addEncryptedParameter("ver", "1");
		}
		
	}

}
