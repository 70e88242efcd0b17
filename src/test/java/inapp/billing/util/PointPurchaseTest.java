package inapp.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.IntroActivity;
import jp.co.obraria.nazo.android.NZHomeActivity;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;
import jp.co.obraria.nazo.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying points on Google Play: the shop's purchase goes to the store; what the store holds as
 * paid is credited at the next user-info sync (the next start) and tracked as a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PointPurchaseTest {

	private static final String SKU_300 = "jp.co.obraria.nazo.point_300_2";

	@Test
	public void onlyAPaidPurchaseIsCreditedAtTheNextSync() throws Exception {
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

		buy(300);
		startAgain(host);
		assertEquals(0, host.server.user(uid).point);
		assertEquals(0, StatusManager.getInstance().getPointManager().getPoint());

		IabHelper.paid = true;
		buy(300);
		startAgain(host);
		assertEquals(300, host.server.user(uid).point);
		assertEquals(300, StatusManager.getInstance().getPointManager().getPoint());
		assertTrue(IabHelper.owned.isEmpty());
		host.until("the purchase hit", () -> {
			for (GameServer.Hit hit : host.server.hits()) {
				if (hit.path.equals("at") && "3".equals(hit.params.get("cm4tt")) && SKU_300.equals(hit.params.get("cm4pc"))) {
					return true;
				}
			}
			return false;
		});
	}

	/** The shop's purchase of a pack, waiting for the threads it starts. */
	private static void buy(int point) throws InterruptedException {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		NZChargingItemManipulator.getInstance().doBuyPoints(point, "");
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(10000);
			}
		}
	}

	/** Starts the game again; its splash syncs the user info before the home opens. */
	private static void startAgain(GameHost host) {
		host.restart();
		host.until("the home", () -> host.top() instanceof NZHomeActivity);
	}
}
