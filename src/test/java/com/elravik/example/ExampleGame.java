/*
 * Robolectric test that plays one whole purchase against an in-process game server. It starts the
 * server and builds an activity whose onCreate sets developer info and a pay-result listener and
 * creates the IAP plug-in. It then waits for the plug-in's first result, pays for a product and
 * waits for a second result. serverUrl and results are static because Robolectric, not the test,
 * creates the activity, and onCreate must already know the URL. The listener fills results, and
 * awaitResult drains it while pumping the main looper.
 */
package com.elravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.elravik.framework.IAPOnlineBDYouxi;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.Wrapper;
import com.elravik.server.GameServer;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The example game: starts the game server stand-in, loads the IAP plug-in as a game does and pays
 * for one product, printing each pay result. Start it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Must be set before the activity is built, because onCreate joins it with /login and /order.
	 */
	static String serverUrl;
	/**
	 * Unbounded and thread-safe, because the listener may add to it from another thread while the
	 * test thread polls.
	 */
	static final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();

	/** The game's part. */
	public static class GameActivity extends Activity {
		IAPOnlineBDYouxi iap;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs before the plug-in is created, so PluginWrapper.runOnMainThread already has a
			// handler by then.
			PluginWrapper.init(this);
			Hashtable<String, String> info = new Hashtable<String, String>();
			info.put("BaiduGameAppId", "12345");
			info.put("BaiduGameAppKey", "example-app-key");
			info.put("uApiKey", "example-uapi-key");
			info.put("uApiSecret", "example-uapi-secret");
			info.put("oauthLoginServer", serverUrl + "/login");
			info.put("payOrderServer", serverUrl + "/order");
			// Must be set before new IAPOnlineBDYouxi, because the result the plug-in reports on
			// creation depends on these keys. The tests expect 5 with every key present and 6
			// without uApiSecret.
			Wrapper.setDeveloperInfo(info);
			// Replaces any earlier listener. It may run on any thread, which is why it only prints
			// and adds to the thread-safe queue.
			IAPWrapper.setPayResultListener((plugin, ret, msg) -> {
				System.out.println("pay result " + ret + " (" + msg + "), order id '" + plugin.getOrderId() + "'");
				results.add(ret);
			});
			iap = new IAPOnlineBDYouxi(this);
		}

		/**
		 * Each lifecycle override calls super first and then relays the event, so a plug-in
		 * registered through PluginWrapper.setActivityCallback sees it.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			PluginWrapper.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			PluginWrapper.onPause();
		}

		@Override
		protected void onStop() {
			super.onStop();
			PluginWrapper.onStop();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			PluginWrapper.onRestart();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			PluginWrapper.onDestroy();
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			PluginWrapper.onNewIntent(intent);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			PluginWrapper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Test
	public void play() throws Exception {
		// Port 0 lets the OS choose a free port, and url() then reports the port actually bound.
		GameServer server = new GameServer(0);
		serverUrl = server.url();
		try {
			// setup() drives create, start and resume, so onCreate has already built the plug-in
			// when this returns.
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			// Gives the activity a connected Wi-Fi network. The tests expect a payment made with
			// no network to report 1.
			shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// Consumes the result reported on creation so that it is not mistaken for the
			// payment's result.
			awaitResult();

			Hashtable<String, String> product = new Hashtable<String, String>();
			product.put("Product_Id", "gold_pack");
			product.put("Product_Price", "6.00");
			product.put("Product_Name", "Gold pack");
			product.put("Product_Count", "3");
			product.put("Role_Id", "1001");
			product.put("Role_Name", "Hero");
			product.put("Server_Id", "1");
			product.put("EXT", "from the example game");
			System.out.println("paying for 3 x Gold pack at 6.00");
			// Returns before the result arrives. No one has logged in yet, and the tests expect
			// payment before login to log in first.
			game.iap.payForProduct(product);
			awaitResult();
		} finally {
			// Stops the server even when a wait fails.
			server.stop();
		}
	}

	private static void awaitResult() throws InterruptedException {
		// Polls in 10 ms slices with the main looper idled between them. Work posted to the main
		// thread runs only during idleMainLooper, so a plain blocking take could wait forever.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			if (results.poll(10, TimeUnit.MILLISECONDS) != null) {
				return;
			}
		}
		throw new AssertionError("no pay result within 10 s");
	}
}
