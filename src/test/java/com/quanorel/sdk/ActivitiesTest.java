/*
 * Robolectric tests of the three full-screen activities the SDK starts: the interstitial, the
 * expanded-ad modal and the in-app landing page. Each test makes the manager open its screen,
 * takes the Intent the host activity started and builds that activity from it by hand, because
 * Robolectric does not launch it. It then runs a frame for layout and checks where the ad
 * container sits, how the screen is laid out and each way it closes.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.view.VisxExpandAdModalActivity;
import com.quanorel.sdk.view.VisxInterstitialActivity;
import com.quanorel.sdk.view.VisxLandingPageModal;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interstitial, the expanded modal and the landing page. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * Starts AdHarness's AdServer on port 443 before each test and stops it after.
     */
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();

    /**
     * Builds an interstitial manager and waits only until the OM script is fetched, then opens the
     * interstitial and builds the started activity from its Intent. finishPage runs only after
     * that activity exists and a frame has laid it out.
     */
    VisxInterstitialActivity showInterstitial(AdHarness host) {
        host.manager = new VisxAdManager.Builder().context(host.activity).visxAdUnitID("913")
                .adSize(AdSize.INTERSTITIAL_320x480).callback(host.tracker).build();
        AdHarness.runUntil(() -> host.manager.omsdkScript != null);
        host.manager.showModalInterstitial();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        VisxInterstitialActivity activity = Robolectric.buildActivity(VisxInterstitialActivity.class, intent).setup().get();
        AdHarness.frame();
        host.finishPage();
        return activity;
    }

    @Test
    public void interstitialShowsFullScreenAndClosesOnButtonOrBack() {
        AdHarness host = new AdHarness();
        VisxInterstitialActivity activity = showInterstitial(host);
        VisxAdManager manager = host.manager;
        List<String> adActions = host.recordAdActions();
        VisxAdViewContainer container = manager.getVisxAdViewContainer();
        assertSame(activity.rootLayout, container.getParent());
        // Once the activity is built and laid out, interstitialsMap must hold no entry.
        assertTrue(VisxAdManager.interstitialsMap.isEmpty());
        assertTrue(manager.htmlContent.contains("Ad unit 913"));
        assertTrue(container.getWidth() > 0 && container.getHeight() > 0);
        // The ad view must be exactly as tall as the activity's root view, that is full screen.
        assertEquals(activity.rootLayout.getRootView().getHeight(), manager.adView.getLayoutParams().height);
        assertEquals(View.VISIBLE, manager.closeButtonLayout.getVisibility());

        // Closing by the button must report onInterstitialClosed, stop the manager and finish the
        // activity.
        manager.closeButtonLayout.closeButton.performClick();
        AdHarness.idle();
        assertTrue(adActions.contains("onInterstitialClosed"));
        assertTrue(manager.stopped);
        assertTrue(activity.isFinishing());

        // A second harness covers the back key, which must also stop its manager and finish its
        // activity.
        AdHarness other = new AdHarness();
        VisxInterstitialActivity second = showInterstitial(other);
        second.onBackPressed();
        assertTrue(other.manager.stopped);
        assertTrue(second.isFinishing());
    }

    @Test
    public void expandedModalHoldsTheContainerAndGivesItBack() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        VisxAdViewContainer container = manager.getVisxAdViewContainer();
        // The modal takes the container from host.layout into its wrapperLayout. Leaving it by
        // back must put the container back in host.layout and finish the modal.
        manager.showModalExpandedAd();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        VisxExpandAdModalActivity activity = Robolectric.buildActivity(VisxExpandAdModalActivity.class, intent).setup().get();
        AdHarness.frame();
        assertSame(activity.wrapperLayout, container.getParent());
        assertTrue(activity.wrapperLayout.getWidth() > 0);
        activity.onBackPressed();
        assertSame(host.layout, container.getParent());
        assertTrue(activity.isFinishing());

        // Opened again to test the other way out, the onClosed callback that the container holds.
        manager.showModalExpandedAd();
        VisxExpandAdModalActivity again = Robolectric.buildActivity(VisxExpandAdModalActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup().get();
        container.getModalViewCallback().onClosed();
        assertSame(host.layout, container.getParent());
        assertTrue(again.isFinishing());
    }

    @Test
    public void landingPageLoadsWithProgressAndButtons() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        // openInAppView starts the landing page with the URL, and the activity built from that
        // Intent loads it in its WebView.
        manager.javaScriptBridge.openInAppView("https://example.com/landing");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        VisxLandingPageModal modal = Robolectric.buildActivity(VisxLandingPageModal.class, intent).setup().get();
        AdHarness.frame();
        WebView web = modal.webView;
        assertEquals("https://example.com/landing", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getWidth() > 0 && web.getHeight() > 0);

        // Progress 0 shows the bar, and at 95 it is already gone.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 0);
        assertEquals(View.VISIBLE, modal.progressBar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 95);
        assertEquals(View.GONE, modal.progressBar.getVisibility());
        // A link inside the page is loaded in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next");
        assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());

        // The third child of rootLayout is the bar of four image buttons, each with a bitmap and a
        // laid-out width. With canGoBack true, clicking the first three gives one goBack and one
        // reload, and the fourth finishes the modal.
        LinearLayout bar = (LinearLayout) modal.rootLayout.getChildAt(2);
        assertEquals(4, bar.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageButton button = (ImageButton) bar.getChildAt(i);
            assertNotNull(((BitmapDrawable) button.getDrawable()).getBitmap());
            assertTrue(button.getWidth() > 0);
        }
        shadowOf(web).setCanGoBack(true);
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        bar.getChildAt(2).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bar.getChildAt(3).performClick();
        assertTrue(modal.isFinishing());

        // An Intent with no URL makes the modal finish at once.
        VisxLandingPageModal noUrl = Robolectric.buildActivity(VisxLandingPageModal.class,
                new Intent(host.activity, VisxLandingPageModal.class)).setup().get();
        assertTrue(noUrl.isFinishing());
    }
}
