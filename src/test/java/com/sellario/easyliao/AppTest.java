package com.sellario.easyliao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellario.easyliao.http.net.NetHelper;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the application starts as the manifest names it, pointed (system property easyliao.baseUrl)
 * at one stand-in server on this machine, whose state is seeded afresh before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    protected static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("easyliao.baseUrl", server.baseUrl());
        }
        return server;
    }

    static {
        server();
    }

    @Before
    public void resetServer() {
        server().reset();
        // test classes of another Robolectric configuration run in another class loader, with a server of their own
        System.setProperty("easyliao.baseUrl", server().baseUrl());
    }

    /**
     * Cancels the java.util.Timer threads the test's screens started (visitor list, message centre, chat polling), as
     * Timer.cancel() does: their ticks would otherwise post into the next test's main looper.
     */
    @After
    public void cancelLeftoverTimers() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!"java.util.TimerThread".equals(thread.getClass().getName())) {
                continue;
            }
            java.lang.reflect.Field queueField = thread.getClass().getDeclaredField("queue");
            java.lang.reflect.Field scheduling = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
            queueField.setAccessible(true);
            scheduling.setAccessible(true);
            Object queue = queueField.get(thread);
            synchronized (queue) {
                scheduling.setBoolean(thread, false);
                java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                clear.invoke(queue);
                queue.notify();
            }
        }
    }

    /**
     * Disposes the requests the test's screens left running, as their onDestroy does by tag: answered after the next
     * test's reset they come back 401, and their callers' 401 branches would drop that test's saved token.
     */
    @After
    public void disposeLeftoverRequests() throws Exception {
        java.lang.reflect.Field byTag = NetHelper.class.getDeclaredField("disposableMap");
        byTag.setAccessible(true);
        for (Object tag : new ArrayList<>(((Map<?, ?>) byTag.get(null)).keySet())) {
            NetHelper.dispose((String) tag);
        }
    }

    /** Stores what a password login leaves behind, with a token the stand-in server accepts. */
    protected static void loggedIn() {
        String token = server().state().issueToken("13800000000", com.sellario.easyliao.utils.DeviceUtil.INSTANCE.getAppDeviceId());
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN(), token);
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getUSER_ID(), "13800000000");
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getCOMPANY_ID(), "1001");
    }

    /** Waits like waitFor, moving the main looper's clock on as it goes (posted delays, polling timers' ticks). */
    public static void await(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
