/*
 * Base class for the plug-in tests. One GameServer runs for the whole class. Before each test,
 * freshSession builds a new activity, initialises PluginWrapper with it, connects a network, and
 * resets every static flag, callback and SDK result code so that no state leaks between tests.
 * recorder and the IAPWrapper listener push answers into two thread-safe queues, and next drains
 * them while running the main looper, so results posted to the main thread still arrive.
 */
package com.elravik.framework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.gamesdk.BDGameSDK;
import com.elravik.server.GameServer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the game server stand-in and gives each test a game activity with a network, a fresh
 * (not inited, logged out) SDK session and queues that record the answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestSupport {
	protected static GameServer server;
	protected Activity activity;
	/**
	 * JUnit makes a new instance for each test, so each test gets empty queues.
	 */
	protected final BlockingQueue<Integer> payResults = new LinkedBlockingQueue<Integer>();
	protected final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 takes any free port, and developerInfo reads the real one through url().
		server = new GameServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshSession() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity);
		setNetwork(true);
		// Cleared by reflection so that every test starts not inited. The null receiver only works
		// because both fields are static booleans.
		for (String field : new String[] {"mIsInited", "isIniting"}) {
			java.lang.reflect.Field flag = BDYouxiWrapper.class.getDeclaredField(field);
			flag.setAccessible(true);
			flag.setBoolean(null, false);
		}
		BDYouxiWrapper.setLogined(false);
		BDYouxiWrapper.setLoginValid(false);
		BDYouxiWrapper.setUserInitCallback(null);
		BDYouxiWrapper.setIapInitCallback(null);
		BDYouxiWrapper.setPauseCallback(null);
		BDGameSDK.setInitResultCode(0);
		BDGameSDK.setLoginResultCode(0);
		// -31 is the default pay answer, which the tests expect to be reported as result 1.
		BDGameSDK.setPayResultCode(-31);
		// Records only ret; plugin and msg are dropped.
		IAPWrapper.setPayResultListener((plugin, ret, msg) -> payResults.add(ret));
		// The login server defaults to /login. Tests that want a refusing login server pass /order
		// instead.
		Wrapper.setDeveloperInfo(developerInfo(server.url() + "/login"));
	}

	/**
	 * loginServer sets only oauthLoginServer. payOrderServer always points at /order on the shared
	 * server, which must already be running.
	 */
	protected static Hashtable<String, String> developerInfo(String loginServer) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("BaiduGameAppId", "12345");
		info.put("BaiduGameAppKey", "app-key");
		info.put("uApiKey", "uapi-key");
		info.put("uApiSecret", "uapi-secret");
		info.put("oauthLoginServer", loginServer);
		info.put("payOrderServer", server.url() + "/order");
		return info;
	}

	protected void setNetwork(boolean connected) {
		// null leaves no active network, while connected installs a Wi-Fi network in state
		// CONNECTED.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** Records each answer as "ret msg" for success and "ret" for failure. */
	protected ILoginCallback recorder() {
		return new ILoginCallback() {
			@Override
			public void onSuccessed(int ret, String msg) {
				answers.add(ret + " " + msg);
			}

			@Override
			public void onFailed(int ret, String msg) {
				// msg is dropped on failure so that tests compare only the code.
				answers.add(String.valueOf(ret));
			}
		};
	}

	/** Runs the main looper until the queue has an answer; fails after 10 seconds. */
	protected static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		// Each pass idles the main looper and then waits up to 10 ms. Each item is removed as it
		// is returned, so every answer is read only once.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			T answer = queue.poll(10, TimeUnit.MILLISECONDS);
			if (answer != null) {
				return answer;
			}
		}
		fail("no answer within 10 s");
		// Unreachable, because fail throws; Java still requires a return statement here.
		return null;
	}
}
