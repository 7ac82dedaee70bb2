package com.alsavo.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.activity.DDWindowActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests and of AppRun. */
public class TestSupport {

    /**
     * Runs the main looper for about ms, its clock moving with real time, while background loads
     * (HTTP, Glide) finish.
     */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // idleFor moves the looper clock 20 ms and the sleep lets background threads work, so
            // both clocks advance together.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt, this returns at once without the final idle.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs what is due now, including tasks posted by the last loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until condition holds, for up to 20 s. */
    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        // Ends silently at the time limit; the caller's assertions must show whether the condition
        // held.
        while (!condition.holds() && System.currentTimeMillis() < end) {
            idle(50);
        }
    }

    /** Points the app config's server address at the stand-in. */
    public static void useServer(ContentServer server) {
        DDConfig.appConfig.api.clientApiV3 = server.baseUrl();
    }

    /** A content server stand-in for each test, with the app config pointed at it. */
    public static class ServerRule extends ExternalResource {
        private ContentServer server;

        @Override
        protected void before() throws Throwable {
            server = new ContentServer(ContentServer.DATA);
            useServer(server);
        }

        @Override
        protected void after() {
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        public int requests(String path) {
            return server.requests(path);
        }
    }

    /** Starts the window that the app asked for last, and lets it load. */
    public static FragmentActivity startedWindow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity window = Robolectric.buildActivity(DDWindowActivity.class, intent).setup().get();
        idle(1500);
        return window;
    }

    /** A slow vertical drag over v from fromY to toY (no fling), then the main looper runs on. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps 30 ms apart; from 0 to 500, each step moves 50 px.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // Holding at toY for about 300 ms brings the speed near zero at the up, so no fling
        // follows.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, 100, toY, 0));
        idle(600);
    }

    /** The texts of the shown TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** All views under root of the given class, in tree order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        // root itself counts when it matches.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
