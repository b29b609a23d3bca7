/*
 * Checks login and leaderboard requests against the test server from Start, waiting for each
 * answer to reach the game as a native call. The server is stopped inside a try and restarted in
 * finally, so later tests find it running.
 */
package com.drameren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.NativeGame;
import host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Before
    public void start() throws Exception {
        Start.app();
    }

    /** Waits for the next native call, then gives it. */
    private static String nextCall() throws InterruptedException {
        // The call count is taken before waiting, so the call returned is the first one made after
        // this point.
        int count = NativeGame.calls.size();
        Start.idleUntil(() -> NativeGame.calls.size() > count);
        return NativeGame.calls.get(count);
    }

    private static String login() throws InterruptedException {
        Network.requestLogin();
        String call = nextCall();
        // A login answer must have status 0 and a JSON body with a numeric userid.
        assertTrue(call, call.matches("nativeRequestLogin\\[0, \\{\"userid\":\"\\d+\"\\}\\]"));
        // Runs of non-digits become spaces, so "nativeRequestLogin[0, {"userid":"57"}]" becomes "0
        // 57" and the second number, 57, is the user id.
        return call.replaceAll("\\D+", " ").trim().split(" ")[1];
    }

    @Test
    public void loginGivesTheGameTheServersAnswer() throws Exception {
        login();
    }

    @Test
    public void postedScoreComesBackInBothLeaderboards() throws Exception {
        String userid = login();
        String score = "{\"user\":\"" + userid + "\",\"score\":120}";
        // Posting gives status 0, and both leaderboard requests must return a list holding the
        // posted score JSON exactly as sent.
        Network.postLeaderboard(userid, score);
        assertEquals("nativePostLeaderboard[0]", nextCall());

        Network.requestLeaderboard(userid);
        String leaderboard = nextCall();
        assertTrue(leaderboard, leaderboard.startsWith("nativeRequestLeaderboard[0, [") && leaderboard.contains(score));
        Network.requestLeaderboardTest(userid);
        String test = nextCall();
        assertTrue(test, test.startsWith("nativeRequestLeaderboard[0, [") && test.contains(score));
    }

    @Test
    public void unknownUserOrServerDownGivesMinusOneAndNoBody() throws Exception {
        // An unknown user gives -1 and an empty body; with the server stopped, login and posting
        // give -1 as well.
        Network.requestLeaderboard("nobody");
        assertEquals("nativeRequestLeaderboard[-1, ]", nextCall());

        Start.server.stop();
        try {
            Network.requestLogin();
            assertEquals("nativeRequestLogin[-1, ]", nextCall());
            Network.postLeaderboard("1", "{\"score\":1}");
            assertEquals("nativePostLeaderboard[-1]", nextCall());
        } finally {
            Start.server.start();
        }
    }
}
