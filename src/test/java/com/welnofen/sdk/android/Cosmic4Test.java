package com.welnofen.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import jp.co.obraria.nazo.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Cosmic4Test {

	@Test(timeout = 30000)
	public void purchaseReachesTheTrackerWithItsProduct() throws Exception {
		GameServer server = GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// A device without a SIM card answers "" here, where Robolectric gives null.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
		Cosmic4 cm4 = Cosmic4.getInstance();
		cm4.init(app, "site", "course", 0);
		while (cm4.getAdId().isEmpty()) {
			Thread.sleep(20);
		}

		cm4.trackPurchase(null, "3", "jp.co.obraria.nazo.point_300_2", "Point_300", 300);

		GameServer.Hit hit = null;
		while (hit == null) {
			Thread.sleep(20);
			for (GameServer.Hit h : server.hits()) {
				if (h.path.equals("at") && "3".equals(h.params.get("cm4tt"))) {
					hit = h;
				}
			}
		}
		assertEquals("jp.co.obraria.nazo.point_300_2", hit.params.get("cm4pc"));
		assertEquals("300", hit.params.get("cm4pr"));
		assertEquals(cm4.getAdId(), hit.params.get("cm4ai"));
	}
}
