/*
 * Exercises the MRAID layout calls on JavaScriptBridge against an ad that AdHarness shows fresh
 * for each test: expand, resize, close, sticky resizeOpen and resizeClose, close-button placement,
 * orientation, and size queries. Helpers pair each call with the looper work it needs. expand
 * idles the main looper and then advances one second of frames to finish the animation, while
 * resize sets its properties and runs one frame. Outcomes are read from layout params, the view
 * tree, manager.mraidState, the activity's requested orientation, and the mraid calls loaded into
 * the ad view.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import app.bridge.CloseButton;

import com.quanorel.sdk.mraid.EnhancedMraidProperties.CloseButtonPosition;
import com.quanorel.sdk.mraid.MraidProperties;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.view.VisxExpandAdModalActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/** The creative's layout calls, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LayoutCallsTest {
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();
    private AdHarness host;
    private VisxAdManager manager;
    private JavaScriptBridge bridge;

    @Before
    public void showAd() throws Exception {
        // A new harness and ad for each test, so mraidState and layout start from the default
        // every time.
        host = new AdHarness();
        manager = host.show("913", AdSize.SMARTPHONE_320x50);
        bridge = manager.javaScriptBridge;
    }

    /** Runs the frames of the view's animation to its end. */
    static void endAnimation(View view) {
        // Advances the main looper clock by one second so that every animation frame posted up to
        // then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static long count(String part) {
        return AdHarness.loadedUrls().stream().filter(url -> url.contains(part)).count();
    }

    void expand() {
        bridge.expand();
        AdHarness.idle();
        endAnimation(manager.adView);
    }

    void resize(String width, String height, String corner, String x, String y, String offscreen) {
        // The properties are set before resize reads them, and frame then runs the resulting
        // layout.
        bridge.setResizeProperties(width, height, corner, x, y, offscreen);
        bridge.resize();
        AdHarness.frame();
    }

    @Test
    public void closeHidesFromDefaultAndRestoresFromExpandedAndResized() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manager.adView.getLayoutParams();
        int width = params.width;
        int height = params.height;
        expand();
        // From the expanded state, close returns to default with the original size.
        bridge.close();
        AdHarness.frame();
        assertSame(MraidProperties.State.DEFAULT, manager.mraidState);
        assertEquals(width, manager.adView.getLayoutParams().width);
        assertEquals(height, manager.adView.getLayoutParams().height);

        resize("300", "100", "top-right", "0", "0", "false");
        bridge.close();
        AdHarness.frame();
        assertSame(MraidProperties.State.DEFAULT, manager.mraidState);
        assertSame(manager.getVisxAdViewContainer(), manager.adView.getParent());

        // A close from the default state hides the ad: hidden is sent once and the view collapses
        // to zero by zero.
        bridge.close();
        AdHarness.frame();
        assertEquals(1, count("mraid.setState('hidden')"));
        assertEquals(0, manager.adView.getLayoutParams().width);
        assertEquals(0, manager.adView.getLayoutParams().height);
    }

    @Test
    public void expandAnimatesToExpandedAndRequestsTheModal() {
        // 320 by 480 with custom close on, so the built-in close button stays invisible once the
        // ad is expanded.
        bridge.setExpandProperties("320", "480", "true");
        expand();
        assertEquals(1, count("mraid.setState('expanded')"));
        assertSame(MraidProperties.State.EXPANDED, manager.mraidState);
        assertTrue(manager.orientationHandler.orientationApplied);
        assertEquals(View.INVISIBLE, manager.closeButtonLayout.closeButton.getVisibility());
        assertEquals(VisxExpandAdModalActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resizeMovesTheAdOntoTheWindowWithCloseAtTheCorner() {
        List<String> adActions = host.recordAdActions();
        // A height of 5000 dp exceeds the screen and is rejected. An x of -1000 is rejected even
        // with offscreen allowed, because the close region would leave the screen. In both cases
        // the ad stays in its container.
        resize("300", "5000", "top-left", "0", "0", "false");
        assertEquals(1, count("The given resize dimensions are larger than the screen."));
        resize("100", "100", "top-left", "-1000", "0", "true");
        assertEquals(1, count("Resize must not move the MRAID close event region off the screen."));
        assertSame(manager.getVisxAdViewContainer(), manager.adView.getParent());

        // A valid resize moves the ad into resizeContainer on the decor view. The bottom-left
        // corner aligns the close button to the ad's bottom and left edges.
        resize("300", "100", "bottom-left", "10", "20", "false");
        assertSame(bridge.resizeContainer, manager.adView.getParent());
        assertSame(host.activity.getWindow().getDecorView(), bridge.resizeContainer.getParent());
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) bridge.closeButton.getLayoutParams();
        assertEquals(manager.adView.getId(), close.getRules()[RelativeLayout.ALIGN_BOTTOM]);
        assertEquals(manager.adView.getId(), close.getRules()[RelativeLayout.ALIGN_LEFT]);
        assertSame(MraidProperties.State.RESIZED, manager.mraidState);
        // Two failed attempts and one success report only onAdResized.
        assertEquals(List.of("onAdResized"), adActions);

        // Clicking the close button undoes the resize and reports onResizedAdClosed.
        bridge.closeButton.performClick();
        AdHarness.frame();
        assertSame(manager.getVisxAdViewContainer(), manager.adView.getParent());
        assertTrue(adActions.contains("onResizedAdClosed"));
    }

    @Test
    public void stickyResizeOpensAndCloses() {
        // Opens the sticky ad at 250 dp with the close layout visible. The next resizeClose then
        // animates to 40 dp.
        bridge.resizeOpen("true", "top", "top-right", "false", "250");
        AdHarness.idle();
        endAnimation(manager.adView);
        assertEquals((int) (250 * manager.density), manager.adView.getLayoutParams().height);
        assertEquals(View.VISIBLE, manager.closeButtonLayout.getVisibility());

        bridge.resizeClose("true", "top", "top-right", "false", "40", "false");
        AdHarness.idle();
        endAnimation(manager.adView);
        assertEquals((int) (40 * manager.density), manager.adView.getLayoutParams().height);

        // This call needs only one frame, not an animation run. It pins the container to the
        // parent's bottom at 30 dp and hides the close layout.
        bridge.resizeClose("false", "bottom", "top-right", "false", "30", "false");
        AdHarness.frame();
        RelativeLayout.LayoutParams container = (RelativeLayout.LayoutParams) manager.getVisxAdViewContainer().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, container.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals((int) (30 * manager.density), manager.adView.getLayoutParams().height);
        assertEquals(View.GONE, manager.closeButtonLayout.getVisibility());
    }

    @Test
    public void closeButtonSitsAtTheAskedCornerAndFollowsCustomClose() {
        // With fixed height on, the bottom-left position aligns the close layout's bottom and left
        // and sets a 15 dp bottom margin.
        manager.useFixedHeight = true;
        manager.setCloseButtonPosition(CloseButtonPosition.BOTTOM_LEFT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manager.closeButtonLayout.getLayoutParams();
        assertEquals(50, params.getRules()[RelativeLayout.ALIGN_BOTTOM]);
        assertEquals(50, params.getRules()[RelativeLayout.ALIGN_LEFT]);
        assertEquals((int) (15 * manager.density), params.bottomMargin);

        // The bridge takes the corner as a string and applies it on the main looper, so the looper
        // is idled before the check.
        bridge.setCloseButtonPosition("top-right");
        AdHarness.idle();
        params = (RelativeLayout.LayoutParams) manager.closeButtonLayout.getLayoutParams();
        assertEquals(50, params.getRules()[RelativeLayout.ALIGN_TOP]);
        assertEquals(50, params.getRules()[RelativeLayout.ALIGN_RIGHT]);

        expand();
        // Once the ad is expanded, useCustomClose false shows the built-in button and true hides
        // it.
        bridge.useCustomClose("false");
        AdHarness.idle();
        assertEquals(View.VISIBLE, manager.closeButtonLayout.closeButton.getVisibility());
        bridge.useCustomClose("true");
        AdHarness.idle();
        assertEquals(View.INVISIBLE, manager.closeButtonLayout.closeButton.getVisibility());
    }

    @Test
    public void positionAndSizesAreInDp() throws Exception {
        float density = manager.density;
        // Reported values are pixels divided by density and rounded. For example, a container 100
        // px wide at density 2 reports 50.
        JSONObject position = new JSONObject(bridge.getCurrentPosition());
        assertEquals(Math.round(manager.getVisxAdViewContainer().getWidth() / density), position.getInt("width"));
        assertEquals(Math.round(manager.getVisxAdViewContainer().getHeight() / density), position.getInt("height"));
        int[] location = new int[2];
        manager.adView.getLocationOnScreen(location);
        assertEquals(Math.round(location[1] / density), position.getInt("y"));
        JSONObject max = new JSONObject(bridge.getMaxSize());
        assertEquals(Math.round(manager.getVisxAdViewContainer().getHeight() / density), max.getInt("height"));
        JSONObject screen = new JSONObject(bridge.getScreenSize());
        assertEquals(host.activity.getResources().getConfiguration().screenWidthDp, screen.getInt("width"));
        // getAbsoluteScreenSize returns this JSON argument unchanged.
        assertEquals("{\"width\":1,\"height\":2}", bridge.getAbsoluteScreenSize("{\"width\":1,\"height\":2}"));
    }

    @Test
    public void orientationIsForcedWhileExpandedAndRestoredOnClose() {
        // Starting from unspecified lets the test check that close restores exactly that value.
        host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        expand();
        // While the ad is expanded, each setOrientationProperties call applies at once. Forcing
        // landscape requests landscape, and the pair false, none then leads to portrait in this
        // setup.
        bridge.setOrientationProperties("true", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        bridge.setOrientationProperties("false", "none");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        bridge.close();
        AdHarness.frame();
        // close puts back the orientation that was requested before expand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void orientationLockFollowsTheRotationTable() {
        // On this 470 by 320 dp landscape display with the lock off, rotations 90 and 0 give
        // landscape, and 270 and 180 give reverse landscape.
        int[][] table = {
                {Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {Surface.ROTATION_0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE}};
        OrientationPropertyHandler handler = new OrientationPropertyHandler(manager);
        handler.orientationLocked = false;
        for (int[] row : table) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(row[0]);
            handler.applyOrientation();
            assertEquals("rotation " + row[0], row[1], host.activity.getRequestedOrientation());
        }
    }

    @Test
    public void closeButtonSizeIsCappedByTheAdHeight() {
        // The ad height caps the button size: an ad height of 200 at density 2 gives a width of
        // 60, and 50 gives a height of 20.
        CloseButton button = new CloseButton(host.activity);
        button.resize(200, 2f);
        assertEquals(60, button.getLayoutParams().width);
        button.resize(50, 2f);
        assertEquals(20, button.getLayoutParams().height);
    }
}
