// Stand-in for the Android host that starts the app (Robolectric here). It starts the stand-in game
// server and points the app's server setting at it, registers the store stand-in for the billing
// bind, then runs MvpApplication and HockeyMVP through their lifecycle with the app's log printed.
// Start it with: mvn -q test -Dtest=Start -Drobolectric.logging=stdout
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drameren.HockeyMVP.HockeyMVP;
import com.drameren.network.Network;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The stand-in game server, started with the first app. */
    public static GameServer server;
    /** The store stand-in of the last started app. */
    public static Store store;

    /**
     * Starts the app as Android does, its server setting and store pointed at the stand-ins, with no
     * native calls recorded yet and no key in the native stand-in.
     */
    public static ActivityController<HockeyMVP> app() throws Exception {
        if (server == null) {
            server = new GameServer();
            server.start();
            System.setProperty("hockeymvp.server", server.address());
        }
        NativeGame.calls.clear();
        NativeGame.key = "";
        Application app = RuntimeEnvironment.getApplication();
        store = new Store(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", Store.class.getName()), store);
        return Robolectric.buildActivity(HockeyMVP.class).setup();
    }

    /** Runs the main thread's work until done is true, for at most five seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        ActivityController<HockeyMVP> controller = app();
        controller.windowFocusChanged(true);
        Network.requestLogin();
        idleUntil(() -> !NativeGame.calls.isEmpty());
        controller.pause().stop().destroy();
    }
}
