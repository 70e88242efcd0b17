/*
 * Checks that a paid Amazon purchase of 500 points is credited both on the test server and in the
 * local PointManager. The test registers a user, saves Amazon as the billing type and restarts,
 * then marks store purchases as paid and buys.
 */
package com.amazon.inapp.purchasing;

import static org.junit.Assert.assertEquals;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.IntroActivity;
import jp.co.obraria.nazo.android.NZHomeActivity;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying points on Amazon: the sync asks the store for the packs, and a paid purchase is
 * credited through NZPurchasingObserver.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {

	@Test
	public void paidPurchaseIsCredited() {
		GameHost host = new GameHost(false).launch();
		host.untilActivity(IntroActivity.class);
		// The user registers as the tutorial does.
		WebAPI.registerUser(new WebAPI.APITransactionListener() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFaild(Exception e) {
			}
		});
		long uid = StatusManager.getInstance().getPropertyManager().getU_id();
		StatusManager.getInstance().getPropertyManager().setBillingType(NZPropertyManager.BillingType.AMAZON);
		// Restarting up to the home lets start-up run with the Amazon billing type already saved.
		host.restart();
		host.until("the home", () -> host.top() instanceof NZHomeActivity);

		// Set before the purchase so the store answers it as paid.
		PurchasingManager.paid = true;
		NZChargingItemManipulator.getInstance().doBuyPoints(500, "");
		// Waits for the server first, so the local point count is checked only after the server
		// holds the credit.
		host.until("the points on the server", () -> host.server.user(uid).point == 500);
		assertEquals(500, StatusManager.getInstance().getPointManager().getPoint());
	}
}
