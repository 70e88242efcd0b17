/*
 * Reports a login to the server under the UpdateLogin API type, sending the stored user id and the
 * timezone as encrypted parameters. Each time these parameters are built, it also logs a login
 * event to Mixpanel with the current ticket, glove and point counts.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.Utils;

public class NZUpdateLoginAPI extends WebAPI{

	public NZUpdateLoginAPI() {
		super(API_TYPE.UpdateLogin);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new UpdateLoginRunnable();
	}

	private class UpdateLoginRunnable extends WebAPIRunnable {

		public UpdateLoginRunnable() {
			super(NZUpdateLoginAPI.this.type);
		}

		// ログイン情報パラメータの追加
		@Override
		protected void addParameters(NZHttpPost request) {
			// ユーザID
			Long u_id = StatusManager.getInstance().getPropertyManager().getU_id();
			// Concatenation turns the Long into decimal text, so 42 becomes "42".
			request.addEncryptedParameter("u_id", "" + u_id);
			// タイムゾーン
			String reg_date = getTimeZone();
			request.addEncryptedParameter("timezone", reg_date);
			// Mixpanel用にログイン実績を送信
			MixpanelUtils.sendEventLogin(Utils.getBaseGameActivity(),
					StatusManager.getInstance().getPointManager().getTicket(),
					StatusManager.getInstance().getPointManager().getGlove(),
					StatusManager.getInstance().getPointManager().getPoint());
		}

	}

}
