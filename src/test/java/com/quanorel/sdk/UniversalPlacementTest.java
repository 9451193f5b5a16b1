/*
 * Places an ad between a 600 px spacer and a 3000 px spacer inside a ScrollView. It checks the
 * JavaScriptBridge's placement calls and the understitial handlers that keep the ad pinned in the
 * window while its parent scrolls. Setup lays out the scroll view, builds the manager anchored to
 * it, waits for the creative and finishes the page. Each placement call is then checked by its
 * layout result and by the JSON action message sent back.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ad.exposure.UnderstitialScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanorel.sdk.adview.UnderstitialHandler;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.util.DisplayUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Universal placement calls and understitial scrolling. */
@RunWith(RobolectricTestRunner.class)
public class UniversalPlacementTest {
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();
    private AdHarness host;
    private ScrollView scroll;
    private VisxAdManager manager;

    @Before
    public void showInScrollView() throws Exception {
        host = new AdHarness();
        scroll = new ScrollView(host.activity);
        LinearLayout items = new LinearLayout(host.activity);
        items.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(items);
        // The scroll view is laid out before the manager is built with it as the anchor view.
        host.activity.setContentView(scroll);
        AdHarness.frame();
        manager = new VisxAdManager.Builder().context(host.activity).visxAdUnitID("913")
                .adSize(AdSize.SMARTPHONE_320x50).callback(host.tracker).anchorView(scroll).build();
        host.manager = manager;
        // The 600 px spacer places the ad cell below the top; the 3000 px spacer below it leaves
        // room to scroll to 700.
        items.addView(new View(host.activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        RelativeLayout cell = new RelativeLayout(host.activity);
        cell.addView(manager.getVisxAdViewContainer());
        items.addView(cell);
        items.addView(new View(host.activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3000));
        AdHarness.runUntil(() -> manager.htmlContent != null);
        host.finishPage();
    }

    static long count(String part) {
        return AdHarness.loadedUrls().stream().filter(url -> url.contains(part)).count();
    }

    /**
     * Converts dp to pixels for this activity's display, so expectations match the SDK's own
     * conversion.
     */
    int px(int dp) {
        return DisplayUtil.dpToPx(dp, host.activity);
    }

    @Test
    public void placementCallsSizeAttachCloseClearAndRefresh() {
        JavaScriptBridge bridge = manager.javaScriptBridge;
        VisxAdViewContainer container = manager.getVisxAdViewContainer();
        // The first value sets the ad view's width and the fourth the container's height; each
        // successful call sends one visxSetPlacementDimension action, and a null argument instead
        // sends a "Some parameter data is null" message.
        bridge.visxSetPlacementDimension("300", "250", "320", "260");
        AdHarness.frame();
        assertEquals(px(300), manager.adView.getLayoutParams().width);
        assertEquals(px(260), container.getLayoutParams().height);
        assertEquals(1, count("\"action\":\"visxSetPlacementDimension\""));
        bridge.visxSetPlacementDimension(null, "250", "320", "260");
        AdHarness.idle();
        assertEquals(1, count("Some parameter data is null"));

        // The effect name chooses the understitial type: "understitial" gives UNIVERSAL with the
        // ad view as tall as the third value, "understitial-mini" gives MINI with a full-width
        // container as tall as the last value, and "banner" puts the container back to
        // WRAP_CONTENT. The null call is not counted among the three actions.
        bridge.visxSetPlacementEffect("understitial", "320", "480", "320", "250");
        AdHarness.frame();
        assertEquals(UnderstitialHandler.UnderstitialType.UNIVERSAL, container.getUnderstitialHandler().type);
        assertEquals(px(480), manager.adView.getLayoutParams().height);
        assertTrue(count("mraid.initPlacementEffect('understitial')") > 0);
        bridge.visxSetPlacementEffect("understitial-mini", "320", "480", "320", "150");
        AdHarness.frame();
        assertEquals(UnderstitialHandler.UnderstitialType.MINI, container.getUnderstitialHandler().type);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(px(150), container.getLayoutParams().height);
        bridge.visxSetPlacementEffect("banner", "320", "50", "320", "50");
        AdHarness.frame();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, container.getLayoutParams().height);
        assertEquals(3, count("\"action\":\"visxSetPlacementEffect\""));
        bridge.visxSetPlacementEffect("banner", null, "50", "320", "50");
        AdHarness.idle();
        assertEquals(2, count("Some parameter data is null"));

        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] closed = {false};
        container.setModalViewCallback(() -> closed[0] = true);
        // Closing collapses the ad view to height 0 and calls the modal view callback.
        bridge.visxClosePlacement();
        AdHarness.frame();
        assertEquals(0, manager.adView.getLayoutParams().height);
        assertTrue(closed[0]);
        assertEquals(1, count("\"action\":\"visxClosePlacement\""));

        // A placement refresh sends a second ad request and leaves adHeight at 50.
        bridge.visxRefreshPlacement();
        AdHarness.runUntil(() -> server.adServer.requests.size() == 2);
        assertEquals(2, server.adServer.requests.size());
        assertEquals(Integer.valueOf(50), manager.adHeight);

        // Clearing empties and hides the container and drops the manager's ad view.
        bridge.visxClearPlacement();
        AdHarness.idle();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertNull(manager.adView);
    }

    @Test
    public void understitialKeepsTheAdPinnedWhileScrolling() {
        VisxAdViewContainer container = manager.getVisxAdViewContainer();
        // While scrolling, the ad's Y inside the container cancels the container's window
        // position, so the ad stays at handler.viewTop; for example, with viewTop 200 and the
        // container at window y 150, the ad's Y is 50.
        manager.setUnderstitial(scroll);
        UnderstitialHandler handler = container.getUnderstitialHandler();
        View ad = container.getChildAt(0);
        int[] at = new int[2];
        for (int y : new int[]{300, 700}) {
            scroll.scrollTo(0, y);
            AdHarness.frame();
            container.getLocationInWindow(at);
            assertEquals(handler.viewTop - at[1], ad.getY(), 0.5f);
        }

        // In mini mode the ad stays at Y 0 at scroll 300 and is only pinned at scroll 620.
        manager.setUnderstitialMini(scroll);
        handler = container.getUnderstitialHandler();
        scroll.scrollTo(0, 300);
        AdHarness.frame();
        assertEquals(0f, ad.getY(), 0.5f);
        scroll.scrollTo(0, 620);
        AdHarness.frame();
        container.getLocationInWindow(at);
        assertEquals(handler.viewTop - at[1], ad.getY(), 0.5f);

        // After adjustScrollLayout, the ad's Y stays fixed when scrolling back to 100, and the
        // container is full width.
        manager.adjustScrollLayout();
        float pinned = ad.getY();
        scroll.scrollTo(0, 100);
        AdHarness.frame();
        assertEquals(pinned, ad.getY(), 0.5f);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);

        // A RecyclerView with a LinearLayoutManager gets an UnderstitialScrollListener; one
        // without a layout manager, or a view type that is not handled, is rejected with a
        // RuntimeException.
        RecyclerView list = new RecyclerView(host.activity);
        list.setLayoutManager(new LinearLayoutManager(host.activity));
        manager.setUnderstitial(list);
        assertTrue(container.getUnderstitialHandler().recyclerScrollListener instanceof UnderstitialScrollListener);

        try {
            manager.setUnderstitial(new RecyclerView(host.activity));
            fail("a RecyclerView without a LinearLayoutManager is refused");
        } catch (RuntimeException expected) {
            assertEquals("Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager", expected.getMessage());
        }
        try {
            manager.setUnderstitialMini(new FrameLayout(host.activity));
            fail("other views are refused");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Unsupported view type element."));
        }
    }
}
