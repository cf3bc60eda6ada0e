/*
 * Robolectric tests of BDYouxiWrapper's init, pause page, network check and login, driven through
 * the SDK's settable result codes and the in-process server. Each test starts from the fresh
 * session that PluginTestSupport sets up, registers recorder() callbacks and reads their answers
 * with next. The expected login answers are: 0 with the uid for a verified login, 2 for a
 * floating-ball switch, 1 for an SDK cancel, 0 for other SDK failures, and -1 for a refused or
 * unreadable server reply, or -2 when that happens on a switch.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.BDGameSDK;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class BDYouxiWrapperTest extends PluginTestSupport {

	@Test
	public void userInitReportsFailThenSuccessOnRetry() throws Exception {
		BDYouxiWrapper.setUserInitCallback(recorder());
		// -1 makes SDK init fail. initSDK is then expected to return false and the user-init
		// callback to get failure code 0.
		BDGameSDK.setInitResultCode(-1);
		assertFalse(BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login")));
		assertEquals("0", next(answers));

		// A second initSDK after a failure is expected to retry, not to be ignored.
		BDGameSDK.setInitResultCode(0);
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login"));
		assertEquals("0 INIT_SUCCESS", next(answers));
		assertTrue(BDYouxiWrapper.isInited());
	}

	@Test
	public void pausePageClosedByThePlayerIsHeardUntilTheGameStops() throws Exception {
		BDYouxiWrapper.setPauseCallback(recorder());
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login"));

		// The relayed onResume makes the wrapper show the pause page, and close then dismisses the
		// page that is showing, which calls the wrapper's listener.
		PluginWrapper.onResume();
		ActivityAdPage.close();
		assertEquals("0 action pause page", next(answers));

		PluginWrapper.onResume();
		// After onStop the page is no longer showing, so close finds nothing and no answer is
		// recorded.
		PluginWrapper.onStop();
		ActivityAdPage.close();
		assertTrue(answers.isEmpty());
	}

	@Test
	public void networkReachableFollowsTheActiveNetwork() {
		// freshSession connected a network, and setNetwork(false) leaves no active network.
		assertTrue(BDYouxiWrapper.networkReachable(activity));
		setNetwork(false);
		assertFalse(BDYouxiWrapper.networkReachable(activity));
	}

	@Test
	public void loginIsCheckedByTheLoginServerAndReportsExt() throws Exception {
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login"));
		BDYouxiWrapper.userLogin(activity, recorder());
		// The server echoes ext1 back as ext, and the expected msg is the SDK uid, so the wrapper
		// must send the uid as ext1.
		assertEquals("0 " + BDGameSDK.getLoginUid(), next(answers));
		assertTrue(BDYouxiWrapper.isLogined());
		assertEquals(BDGameSDK.getLoginUid(), BDYouxiWrapper.getUserID());
	}

	@Test
	public void accountSwitchFromTheFloatingBallReports2WithExt() throws Exception {
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login"));
		BDYouxiWrapper.userLogin(activity, recorder());
		String firstUid = BDGameSDK.getLoginUid();
		assertEquals("0 " + firstUid, next(answers));

		// A switch gives the SDK a new uid and calls the wrapper's change-account listener, which
		// is expected to recheck with the server and report 2.
		BDGameSDK.switchAccount();
		assertNotEquals(firstUid, BDGameSDK.getLoginUid());
		assertEquals("2 " + BDGameSDK.getLoginUid(), next(answers));
	}

	@Test
	public void sdkLoginCancelReports1AndOtherFailuresReport0() throws Exception {
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/login"));
		BDGameSDK.setLoginResultCode(-20);
		BDYouxiWrapper.userLogin(activity, recorder());
		assertEquals("1", next(answers));

		BDGameSDK.setLoginResultCode(-21);
		BDYouxiWrapper.userLogin(activity, recorder());
		assertEquals("0", next(answers));
		assertFalse(BDYouxiWrapper.isLogined());
	}

	@Test
	public void loginServerReplyNotOkReportsMinus1AndMinus2OnASwitch() throws Exception {
		// The order endpoint answers a login request with status fail.
		BDYouxiWrapper.initSDK(activity, developerInfo(server.url() + "/order"));
		BDYouxiWrapper.userLogin(activity, recorder());
		assertEquals("-1", next(answers));
		// A switch after a refused login is still checked with the server and refused again, which
		// gives -2.
		BDGameSDK.switchAccount();
		assertEquals("-2", next(answers));
		assertFalse(BDYouxiWrapper.isLogined());
	}

	@Test
	public void loginServerReplyNotJsonOrUnreachableReportsMinus1() throws Exception {
		// This server answers 200 with HTML, so the login reply cannot be read as JSON.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			byte[] body = "<html>ok</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		plain.start();
		try {
			BDYouxiWrapper.initSDK(activity, developerInfo("http://127.0.0.1:" + plain.getAddress().getPort() + "/"));
			BDYouxiWrapper.userLogin(activity, recorder());
			assertEquals("-1", next(answers));
		} finally {
			plain.stop(0);
		}

		// Resets the wrapper, including its init flags, so initSDK runs again against the new URL.
		freshSession();
		int closedPort;
		// The socket is bound and closed at once, which leaves a local port that is very likely
		// unused, so the login post should fail to connect.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		BDYouxiWrapper.initSDK(activity, developerInfo("http://127.0.0.1:" + closedPort + "/login"));
		BDYouxiWrapper.userLogin(activity, recorder());
		assertEquals("-1", next(answers));
		assertFalse(BDYouxiWrapper.isLogined());
	}
}
