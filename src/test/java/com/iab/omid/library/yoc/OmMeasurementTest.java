/*
 * Robolectric tests of OM measurement: a shown banner's session start, hierarchy walks, visibility
 * state and finish; app state set by screen broadcasts; the Z order in which the view walkers
 * visit children and window roots; and which volume changes the volume observer reports. Each test
 * begins from the reset process-wide state that freshProcess sets up. The tests read OM bridge
 * calls back from the javascript: URLs that AdHarness collects from the log, so the points where a
 * test idles the main looper and drains the walk queue decide which calls exist when it asserts.
 */
package com.iab.omid.library.yoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration;
import com.iab.omid.library.yoc.adsession.AdSessionContext;
import com.iab.omid.library.yoc.adsession.AdSessionContextType;
import com.iab.omid.library.yoc.adsession.CreativeType;
import com.iab.omid.library.yoc.adsession.ImpressionType;
import com.iab.omid.library.yoc.adsession.Owner;
import com.iab.omid.library.yoc.adsession.Partner;
import com.iab.omid.library.yoc.devicevolume.VolumeObserver;
import com.iab.omid.library.yoc.devicevolume.VolumeSource;
import com.iab.omid.library.yoc.internal.AppStateMonitor;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.traversal.RootViewWalker;
import com.iab.omid.library.yoc.traversal.ViewGroupWalker;
import com.iab.omid.library.yoc.walking.TreeWalker;
import com.quanorel.sdk.AdHarness;
import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.util.AdSize;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OM measurement, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class OmMeasurementTest {
    /**
     * Starts AdHarness's AdServer on port 443 before each test and stops it after, for the ad
     * requests that host.show makes.
     */
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();

    @Before
    public void freshProcess() throws Exception {
        // The OM part keeps process-wide state; each test starts as a new process would.
        Omid.activationState.activated = false;
        // Both registry lists are emptied because the first test asserts them empty after stop and
        // the root walker reads adSessions, so a session left by an earlier test would change
        // those results.
        AdSessionRegistry.instance.allAdSessions.clear();
        AdSessionRegistry.instance.adSessions.clear();
        // A new AppStateMonitor replaces the shared instance, so state kept by the previous test's
        // monitor does not carry over.
        AppStateMonitor.instance = new AppStateMonitor();
        // The first test asserts walkHandler is null after stop and the second that it is set
        // again, so each test must see only its own walker start.
        TreeWalker.walkHandler = null;
        // A walk task that an earlier test left unfinished would hold the queue.
        TreeWalker.instance.state.taskQueue.runningTask = null;
        // Queued tasks are dropped as well as the running one, because finishWalkTasks waits for
        // both to be empty and would otherwise wait on another test's work.
        TreeWalker.instance.state.taskQueue.pendingTasks.clear();
    }

    /**
     * Keeps, in load order, the loaded URLs that call the given omidBridge method; for "setState"
     * a URL containing omidBridge.setState( is kept and all others dropped. The match is a
     * substring test, so a URL holding several calls of the method counts once.
     */
    static List<String> omCalls(String method) {
        List<String> calls = new ArrayList<>();
        for (String url : AdHarness.loadedUrls()) {
            if (url.contains("omidBridge." + method + "(")) {
                calls.add(url);
            }
        }
        return calls;
    }

    /** Runs the walk's queued tasks to their end, on their thread and then on the main looper. */
    static void finishWalkTasks() {
        AdHarness.idle();
        // Done when no task runs, none is queued and the executor has no active thread. runUntil
        // idles the main looper between checks, which lets onPostExecute run on the main thread.
        // After about 1000 rounds of a 10 ms sleep it gives up without failing, so a stuck queue
        // shows up as a later assertion failure.
        AdHarness.runUntil(() -> TreeWalker.instance.state.taskQueue.runningTask == null && TreeWalker.instance.state.taskQueue.pendingTasks.isEmpty()
                && TreeWalker.instance.state.taskQueue.executor.getActiveCount() == 0);
    }

    @Test
    public void pageReadyStartsSessionThatWalksAndStopFinishes() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        ActiveAdSession session = (ActiveAdSession) manager.adSession;
        // Showing the page must activate OM, register the session as active and send a
        // startSession whose first argument is this session's id.
        assertTrue(Omid.activationState.activated);
        assertTrue(AdSessionRegistry.instance.adSessions.contains(session));
        assertTrue(omCalls("startSession").get(0).contains("startSession(\"" + session.adSessionId + "\""));
        assertFalse(omCalls("setDeviceVolume").isEmpty());
        assertTrue(omCalls("setState").get(0).contains("setState(\"foregrounded\")"));

        finishWalkTasks();
        // Exactly one native view hierarchy is published. Its JSON sits escaped inside the
        // javascript: call, hence the escaped quotes in the expected session id and the 50-pixel
        // height.
        List<String> hierarchies = omCalls("setNativeViewHierarchy");
        assertEquals(1, hierarchies.size());
        assertTrue(hierarchies.get(0).contains("adSessionId\\\":\\\"" + session.adSessionId));
        assertTrue(hierarchies.get(0).contains("\\\"height\\\":50"));
        assertSame(AdSessionStatePublisher.AdState.AD_STATE_VISIBLE, session.statePublisher.adState);

        // Another 200 ms of walking with nothing changed must leave the count at one, so an
        // unchanged tree is not published again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        finishWalkTasks();
        assertEquals(1, omCalls("setNativeViewHierarchy").size());

        // Hiding the ad view and letting a walk run must move the publisher's state to not
        // visible.
        manager.adView.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        finishWalkTasks();
        assertSame(AdSessionStatePublisher.AdState.AD_STATE_NOTVISIBLE, session.statePublisher.adState);

        // Stopping the manager must send one finishSession, empty both registry lists and clear
        // walkHandler.
        manager.stop();
        AdHarness.idle();
        assertEquals(1, omCalls("finishSession").size());
        assertTrue(AdSessionRegistry.instance.allAdSessions.isEmpty());
        assertTrue(AdSessionRegistry.instance.adSessions.isEmpty());
        assertNull(TreeWalker.walkHandler);
    }

    @Test
    public void screenBroadcastsSetAppStateOfLiveSessions() {
        AdHarness host = new AdHarness();
        host.show("913", AdSize.SMARTPHONE_320x50);
        // Each broadcast must add exactly one setState call: backgrounded for screen off,
        // foregrounded for screen on or user present. The count check catches a broadcast that
        // sends none or two.
        String[][] steps = {
                {Intent.ACTION_SCREEN_OFF, "backgrounded"},
                {Intent.ACTION_SCREEN_ON, "foregrounded"},
                {Intent.ACTION_SCREEN_OFF, "backgrounded"},
                {Intent.ACTION_USER_PRESENT, "foregrounded"}};
        int before = omCalls("setState").size();
        for (String[] step : steps) {
            host.activity.sendBroadcast(new Intent(step[0]));
            AdHarness.idle();
            List<String> states = omCalls("setState");
            assertEquals(++before, states.size());
            assertTrue(states.get(states.size() - 1).contains("\"" + step[1] + "\""));
        }
        // The walker stops in the background and walks again in the foreground.
        assertNotNull(TreeWalker.walkHandler);
    }

    @Test
    public void walkersVisitViewsByAscendingZ() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        View[] children = {new View(activity), new View(activity), new View(activity)};
        // Z values 4, 0, 4. With true as the last argument the walker goes by ascending Z and
        // keeps the insertion order of the two equal values (child 1, then 0, then 2). With false
        // it keeps plain child order.
        float[] zs = {4, 0, 4};
        for (int i = 0; i < children.length; i++) {
            children[i].setZ(zs[i]);
            group.addView(children[i]);
        }
        List<View> visited = new ArrayList<>();
        new ViewGroupWalker().traverse(group, new JSONObject(), (view, walker, info) -> visited.add(view), true);
        assertEquals(List.of(children[1], children[0], children[2]), visited);
        visited.clear();
        new ViewGroupWalker().traverse(group, new JSONObject(), (view, walker, info) -> visited.add(view), false);
        assertEquals(List.of(children[0], children[1], children[2]), visited);

        // Roots of the active sessions' windows: ascending Z, each root once.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Activity bottom = Robolectric.buildActivity(Activity.class).setup().get();
        // The decor views sit at Z 5 and 1. Three sessions are made, one on top and two on bottom,
        // so a window holding two sessions must still give its root once.
        top.getWindow().getDecorView().setZ(5);
        bottom.getWindow().getDecorView().setZ(1);
        // Set directly, since this test registers sessions without loading an ad page.
        Omid.activationState.activated = true;
        for (Activity host : new Activity[]{top, bottom, bottom}) {
            FrameLayout adView = new FrameLayout(host);
            ((FrameLayout) host.findViewById(android.R.id.content)).addView(adView);
            ActiveAdSession session = new ActiveAdSession(new AdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER,
                    Owner.JAVASCRIPT, Owner.NONE, false), new AdSessionContext(new Partner("p", "1"),
                    new WebView(host), null, null, null, "", AdSessionContextType.HTML));
            session.registerAdView(adView);
            AdSessionRegistry.instance.adSessions.add(session);
        }
        AdHarness.idle();
        // The root walker gets no view of its own and walks the roots of the registered sessions'
        // windows. The first three entries are left from the group walk above, so entries 3 and 4
        // must be bottom (Z 1) then top (Z 5). A size of 5 proves no root came twice.
        new RootViewWalker(new ViewGroupWalker()).traverse(null, new JSONObject(), (view, walker, info) -> visited.add(view), true);
        assertEquals(List.of(bottom.getWindow().getDecorView(), top.getWindow().getDecorView()), visited.subList(3, 5));
        assertEquals(5, visited.size());
    }

    @Test
    public void volumeObserverReportsOnlyChangedVolume() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<Float> reported = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(
                new Handler(Looper.getMainLooper()), context, new VolumeSource(), reported::add);
        // Volume goes to half of max, then unchanged, then max. The repeated onChange reports
        // nothing, so two values remain: (max / 2) / max with integer halving (7/15 for a max of
        // 15), then 1.0.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        observer.onChange(false);
        observer.onChange(false);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        observer.onChange(false);
        assertEquals(List.of((float) (max / 2) / max, 1.0f), reported);
    }
}
