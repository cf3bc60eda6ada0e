/*
 * Tests IAPOnlineBDYouxi's pay flow end to end through IAPWrapper's listener, which feeds
 * payResults. Creating the plug-in reports 5 on success or 6 on failure. After that, each
 * payForProduct should give one result. A logged-in payment asks the order server for an id, pays
 * it in cents through the SDK and maps the SDK pay code to a result, while a payment before login
 * logs in first. The cases cover missing keys, no network, failed or refused logins, refused
 * orders and the loginValid flag, and an account switch must never produce a payment.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class IAPOnlineBDYouxiTest extends PluginTestSupport {

	private IAPOnlineBDYouxi loadPlugin() throws Exception {
		IAPOnlineBDYouxi plugin = new IAPOnlineBDYouxi(activity);
		// Creation reports 5 at once. Consuming it here stops a later next from reading it as a
		// payment result.
		assertEquals(5, (int) next(payResults));
		return plugin;
	}

	/**
	 * Every key a payment needs. Tests remove or change one of them to reach a failure path.
	 */
	private static Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "gold_18");
		info.put("Product_Price", "6.00");
		info.put("Product_Name", "Gold");
		info.put("Product_Count", "3");
		info.put("Role_Id", "role-1");
		info.put("Role_Name", "Hero");
		info.put("Server_Id", "s1");
		info.put("EXT", "level=3");
		return info;
	}

	private void logIn() throws Exception {
		BDYouxiWrapper.userLogin(activity, recorder());
		// The login answer itself is discarded; only the logged-in state matters.
		next(answers);
		assertTrue(BDYouxiWrapper.isLogined());
	}

	/** The floating ball's account switch reuses the login listener; no payment may follow it. */
	private void switchAccountAndExpectNoPayResult() throws Exception {
		BDGameSDK.switchAccount();
		// Unlike next, this cannot stop early: it must run the full second, idling every 10 ms, to
		// show that nothing arrives.
		long deadline = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			assertNull(payResults.poll(10, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	public void initFailureReports6ForAMissingKeyOrAFailedSdkInit() throws Exception {
		Hashtable<String, String> info = developerInfo(server.url() + "/login");
		// Removing one required key is expected to fail creation with 6, the same result as an SDK
		// init failure.
		info.remove("uApiSecret");
		Wrapper.setDeveloperInfo(info);
		new IAPOnlineBDYouxi(activity);
		assertEquals(6, (int) next(payResults));

		Wrapper.setDeveloperInfo(developerInfo(server.url() + "/login"));
		BDGameSDK.setInitResultCode(-1);
		new IAPOnlineBDYouxi(activity);
		assertEquals(6, (int) next(payResults));
		assertFalse(BDYouxiWrapper.isInited());
	}

	@Test
	public void paymentBeforeInitIsDropped() throws Exception {
		BDGameSDK.setInitResultCode(-1);
		IAPOnlineBDYouxi plugin = new IAPOnlineBDYouxi(activity);
		assertEquals(6, (int) next(payResults));
		plugin.payForProduct(product());
		ShadowLooper.idleMainLooper();
		// Checked after a single idle: the payment is expected to be dropped with no result at
		// all, not reported as a failure.
		assertTrue(payResults.isEmpty());
	}

	@Test
	public void loggedInPaymentPaysTheServersOrderInCents() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		logIn();
		// 0 makes the SDK report the order as paid.
		BDGameSDK.setPayResultCode(0);
		plugin.payForProduct(product());
		assertEquals(0, (int) next(payResults));
		// A price of 6.00 times a count of 3 is 18.00, which is 1800 cents.
		assertEquals(1800, BDGameSDK.getLastPayOrderInfo().getTotalPriceCent());
		assertFalse(plugin.getOrderId().isEmpty());
		// The order server's id is what the SDK receives as the cooperator order serial.
		assertEquals(plugin.getOrderId(), BDGameSDK.getLastPayOrderInfo().getCooperatorOrderSerial());

		Hashtable<String, String> cheap = product();
		cheap.put("Product_Price", "1.05");
		cheap.put("Product_Count", "1");
		plugin.payForProduct(cheap);
		assertEquals(0, (int) next(payResults));
		// 1.05 times 1 is 105 cents, a price with a fractional part.
		assertEquals(105, BDGameSDK.getLastPayOrderInfo().getTotalPriceCent());
	}

	@Test
	public void paymentBeforeLoginLogsInFirst() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		plugin.payForProduct(product());
		// Login succeeds and the order still reaches the SDK. The 1 comes from the default pay
		// code -31.
		assertEquals(1, (int) next(payResults));
		assertTrue(BDYouxiWrapper.isLogined());
		assertEquals(plugin.getOrderId(), BDGameSDK.getLastPayOrderInfo().getCooperatorOrderSerial());
		switchAccountAndExpectNoPayResult();
	}

	@Test
	public void failedLoginBeforePaymentReports1() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		// -20 is the SDK's cancel code. Here it ends the payment with 1 and leaves the player
		// logged out.
		BDGameSDK.setLoginResultCode(-20);
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));
		assertFalse(BDYouxiWrapper.isLogined());
	}

	@Test
	public void loginRefusedBeforePaymentReports1AndAFailedSwitchReportsNothing() throws Exception {
		// The order endpoint answers a login request with status fail.
		Wrapper.setDeveloperInfo(developerInfo(server.url() + "/order"));
		IAPOnlineBDYouxi plugin = loadPlugin();
		// The refused login is expected to end the payment with 1 before any order is made.
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));
		switchAccountAndExpectNoPayResult();
	}

	@Test
	public void badPaymentRequestsReport1Or4() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		logIn();
		// Null product info is expected to give 1.
		plugin.payForProduct(null);
		assertEquals(1, (int) next(payResults));

		Hashtable<String, String> noRole = product();
		// A missing field is expected to give 4, unlike the other bad inputs, which give 1.
		noRole.remove("Role_Name");
		plugin.payForProduct(noRole);
		assertEquals(4, (int) next(payResults));

		setNetwork(false);
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));
	}

	@Test
	public void orderServerRefusalOrFailureReports1() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		logIn();
		Hashtable<String, String> info = developerInfo(server.url() + "/login");
		info.put("payOrderServer", server.url() + "/login");
		// Editing info after this call still takes effect, because Wrapper keeps this same table.
		Wrapper.setDeveloperInfo(info);
		// /login answers fail to an order post, since the post carries no ext1 or ext2.
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));

		// No context serves /missing, so the server answers 404 and SdkHttpPost reports onError.
		info.put("payOrderServer", server.url() + "/missing");
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));
	}

	@Test
	public void sdkPayCodesMapToPayResults() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		logIn();
		// Each pair is {SDK pay code, expected result}, and every pass makes a new order for the
		// same product.
		int[][] codes = {{-30, 2}, {-31, 1}, {-32, 7}};
		for (int[] code : codes) {
			BDGameSDK.setPayResultCode(code[0]);
			plugin.payForProduct(product());
			assertEquals(code[1], (int) next(payResults));
		}
	}

	@Test
	public void loginValidFlagSwallowsOnePaymentAnswer() throws Exception {
		IAPOnlineBDYouxi plugin = loadPlugin();
		logIn();
		// With loginValid set, the next payment's answer is expected to be swallowed: the flag
		// clears and a new order id is taken, but no result reaches the listener.
		BDYouxiWrapper.setLoginValid(true);
		String lastOrder = plugin.getOrderId();
		plugin.payForProduct(product());
		long deadline = System.currentTimeMillis() + 10000;
		// Waits for the flag to clear rather than for a result, since no result should come. The
		// sleep gives the HTTP thread time between idles.
		while (BDYouxiWrapper.getLoginValid() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertFalse(BDYouxiWrapper.getLoginValid());
		assertFalse(lastOrder.equals(plugin.getOrderId()));
		assertTrue(payResults.isEmpty());

		// The flag is now false, so this payment reports normally, giving 1 from pay code -31.
		plugin.payForProduct(product());
		assertEquals(1, (int) next(payResults));
	}
}
