/*
 * Registers a user under the RegisterUser API type. LoginRunnable sends the device's common user
 * id, encrypted, as the uuid parameter when the base WebAPI builds the request.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.util.Utils;

/**
 * ユーザ登録
 *
 */
public class NZRegisterUserAPI extends WebAPI{

	public NZRegisterUserAPI() {
		super(API_TYPE.RegisterUser);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new LoginRunnable();
	}

	private class LoginRunnable extends WebAPIRunnable {

		public LoginRunnable() {
			super(NZRegisterUserAPI.this.type);
		}

		@Override
		protected void addParameters(NZHttpPost request) {
			String uuid = ObrariaCommonUserId.get(Utils.getBaseGameActivity());
			request.addEncryptedParameter("uuid", uuid);
		}

	}
}
