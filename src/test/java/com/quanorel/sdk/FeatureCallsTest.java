/*
 * Drives the creative's feature calls on JavaScriptBridge, CustomWebViewClient and the secondary
 * MraidJsBridge against an ad shown by AdHarness. It also checks CalendarParser, StorePictureTask
 * and Util.decodeUrl directly. A loopback HttpServer serves an image and an HTML page, so
 * storePicture fetches real content. Results are read from three places: the intents the host
 * activity starts, the callback names on the tracker, and the javascript: URLs loaded into the ad
 * view, where mraid.fireEvent carries success and error reports. The default time zone is pinned
 * to UTC so that calendar times compare as fixed instants.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.widget.RelativeLayout;

import app.bridge.CustomWebViewClient;

import com.quanorel.sdk.mraid.StorePictureTask;
import com.quanorel.sdk.mraid.StorePictureTaskOutcome;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.util.CalendarParser;
import com.quanorel.sdk.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The creative's feature calls, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeatureCallsTest {
    /**
     * These image bytes are served at /pic.png, so storing that path succeeds while /page fails
     * the image check.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();
    private HttpServer files;
    private String base;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base. A backlog of 0
        // leaves the queue length to the system default.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/pic.png", exchange -> send(exchange, "image/png", PNG));
        files.createContext("/page", exchange -> send(exchange, "text/html", "<p>page</p>".getBytes()));
        files.start();
        base = "http://localhost:" + files.getAddress().getPort();
        // Set before every test so that any time handling that depends on the default zone gives
        // the same instants on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length is sent first. The try closes the response stream, which ends the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServers() {
        files.stop(0);
    }

    static Intent nextStarted(AdHarness host) {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    static long storePictureEvents() {
        // Counts the loaded URLs that mention the storePicture action, so a test can wait for the
        // event that follows its own request.
        return AdHarness.loadedUrls().stream().filter(url -> url.contains("\"action\":\"storePicture\"")).count();
    }

    static String lastEvent() {
        List<String> urls = AdHarness.loadedUrls();
        // Keeps only mraid.fireEvent calls and returns the newest. It throws if none has been
        // loaded yet.
        urls.removeIf(url -> !url.startsWith("javascript:mraid.fireEvent("));
        return urls.get(urls.size() - 1);
    }

    @Test
    public void openGoesToTheBrowserAfterTheExitAlert() {
        AdHarness host = new AdHarness();
        JavaScriptBridge bridge = host.show("913", AdSize.SMARTPHONE_320x50).javaScriptBridge;
        List<String> adActions = host.recordAdActions();
        // The URL arrives percent-encoded and is decoded on the way, so the intent data below
        // holds the plain https URL.
        bridge.open("https%3A%2F%2Fexample.com%2Flanding%3Fa%3D1");
        Intent intent = nextStarted(host);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/landing?a=1", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // containsAll checks that both callbacks were made but not their order.
        assertTrue(host.tracker.calls.containsAll(List.of("onAdClicked", "onAdLeftApplication")));
        assertEquals(List.of("onLandingPageOpened"), adActions);

        // With the exit alert enabled, openInBrowser waits for the user, so no activity starts
        // until the positive button is clicked.
        bridge.setExitApplicationAlertData("true", "Leave?", "Open the page?", "No", "Yes");
        bridge.openInBrowser("https://example.com/b");
        assertNull(nextStarted(host));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The effect of the click is posted, so the looper has to run before the intent appears.
        AdHarness.idle();
        assertEquals("https://example.com/b", nextStarted(host).getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the stored image
    public void storePictureAsksThenStoresOrReports() {
        AdHarness host = new AdHarness();
        // Grants write permission and mounts external storage, so both of these conditions hold
        // before storePicture runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JavaScriptBridge bridge = host.show("913", AdSize.SMARTPHONE_320x50).javaScriptBridge;

        // Each row gives the path on the file server, the dialog button to press, and text the
        // last fireEvent must contain. A real image fires success, an HTML page reports that it is
        // not an image, and the negative button reports the refusal.
        String[][] cases = {
                {"/pic.png", "" + DialogInterface.BUTTON_POSITIVE, "mraid.fireEvent('success', {\"action\":\"storePicture\"});"},
                {"/page", "" + DialogInterface.BUTTON_POSITIVE, "Resource from URL is not an image."},
                {"/pic.png", "" + DialogInterface.BUTTON_NEGATIVE, "User does not permit storing this picture."}};
        for (String[] c : cases) {
            // The count is taken before the call, so runUntil waits for this round's event and not
            // for an earlier one.
            long events = storePictureEvents();
            bridge.storePicture(base + c[0]);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Integer.parseInt(c[1])).performClick();
            AdHarness.runUntil(() -> storePictureEvents() > events);
            assertTrue(lastEvent(), lastEvent().contains(c[2]));
        }
        // A string that is not a URL is rejected with no dialog, so no button is pressed here.
        bridge.storePicture("not a url");
        AdHarness.idle();
        assertTrue(lastEvent().contains("Image URL is malformed."));
    }

    @Test
    public void calendarEventBecomesAnInsertIntent() throws Exception {
        AdHarness host = new AdHarness();
        JavaScriptBridge bridge = host.show("913", AdSize.SMARTPHONE_320x50).javaScriptBridge;
        // The start time uses a T separator and +02:00, and the end time a space and -01:00. The
        // recurrence JSON asks for weekly repeats on days 1 and 3.
        bridge.createCalendarEvent("Talk", "Hall 1", "Launch", "2026-12-24T10:00+02:00", "2026-12-24 12:30-01:00",
                "confirmed", "", "{\"frequency\":\"weekly\",\"daysInWeek\":[1,3]}", "");
        Intent intent = nextStarted(host);
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Launch", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Talk", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Hall 1", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 10:00 at +02:00 is 08:00 UTC, and 12:30 at -01:00 is 13:30 UTC.
        assertEquals(java.time.Instant.parse("2026-12-24T08:00:00Z").toEpochMilli(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(java.time.Instant.parse("2026-12-24T13:30:00Z").toEpochMilli(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(CalendarContract.Events.STATUS_CONFIRMED, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
        // The frequency is uppercased into FREQ=WEEKLY, and days 1 and 3 map to MO and WE.
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", intent.getStringExtra(CalendarContract.Events.RRULE));

        // A dotted date is not an accepted start format, so no intent starts and an error event is
        // fired instead.
        bridge.createCalendarEvent("", "", "x", "24.12.2026+02:00", "", "", "", "", "");
        AdHarness.idle();
        assertNull(nextStarted(host));
        assertTrue(lastEvent().contains("Date format for start time is invalid."));
    }

    @Test
    public void playVideoStartsAVideoView() {
        AdHarness host = new AdHarness();
        JavaScriptBridge bridge = host.show("913", AdSize.SMARTPHONE_320x50).javaScriptBridge;
        bridge.playVideo("https://example.com/v.mp4");
        Intent intent = nextStarted(host);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("https://example.com/v.mp4", intent.getDataString());
        // A blank URL starts nothing.
        bridge.playVideo(" ");
        assertNull(nextStarted(host));
    }

    @Test
    public void linksLeaveTheAdByScheme() {
        AdHarness host = new AdHarness();
        // Declaring telephony present lets tel: links be handled as dialable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.telephony", true);
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        CustomWebViewClient client = (CustomWebViewClient) shadowOf(manager.adView).getWebViewClient();

        // shouldOverrideUrlLoading returns true for each scheme it takes over. Here http(s)
        // becomes a view intent and tel: goes to the dialer.
        assertTrue(client.shouldOverrideUrlLoading(manager.adView, "https://example.com/x"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(host).getAction());
        assertTrue(client.shouldOverrideUrlLoading(manager.adView, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(host).getAction());
        // With activity checks on, nothing can resolve the dial intent, yet the tel: link is still
        // claimed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device with no dialer
        assertTrue(client.shouldOverrideUrlLoading(manager.adView, "tel:123"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The body query parameter is decoded into the sms_body extra and removed from the data
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(manager.adView, "sms:123?body=Hi%20there"));
        Intent sms = nextStarted(host);
        assertEquals("sms:123", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
        // about:blank is left to the WebView, so the method returns false.
        assertFalse(client.shouldOverrideUrlLoading(manager.adView, "about:blank"));
        // With sms support turned off, the link is still consumed but starts nothing.
        manager.featureSupport.put("sms", false);
        assertTrue(client.shouldOverrideUrlLoading(manager.adView, "sms:123"));
        assertNull(nextStarted(host));

        // The landing list is pipe-separated. A listed URL without a scheme opens as http, while
        // an unlisted resource starts nothing.
        manager.primaryBridge.setLandingPageURLs("example.com/landing|https://example.com/other");
        client.onLoadResource(manager.adView, "example.com/landing");
        assertEquals("http://example.com/landing", nextStarted(host).getDataString());
        client.onLoadResource(manager.adView, "https://example.com/unlisted");
        assertNull(nextStarted(host));
    }

    @Test
    public void helperBridgesServeTheCreative() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        // On this secondary bridge, setLandingPageURLs puts the split entries on eventQueue rather
        // than opening anything.
        app.bridge.MraidJsBridge bridge = manager.secondaryBridge;
        bridge.setLandingPageURLs("a|b");
        assertEquals(List.of("a", "b"), manager.eventQueue);
        bridge.startVideoPlayback();
        AdHarness.idle();
        assertTrue(AdHarness.loadedUrls().stream().anyMatch(url -> url.contains("vid.play()")));
        bridge.setVideoSize("320", "50");
        // Sizes arrive in dp and are stored as truncated pixels. For example, 320 dp at density 2
        // gives 640.
        assertEquals((int) (320 * manager.density), manager.cachedBannerWidth);
        assertEquals((int) (50 * manager.density), manager.cachedBannerHeight);

        RelativeLayout.LayoutParams before = (RelativeLayout.LayoutParams) manager.adView.getLayoutParams();
        int width = before.width;
        int height = before.height;
        // Expanding the video stretches the ad view to the full display height. Resetting it
        // restores the width and height saved before.
        bridge.expandExpandableVideo();
        AdHarness.idle();
        assertEquals(host.activity.getResources().getDisplayMetrics().heightPixels, manager.adView.getLayoutParams().height);
        bridge.resetExpandableVideo();
        AdHarness.idle();
        assertEquals(width, manager.adView.getLayoutParams().width);
        assertEquals(height, manager.adView.getLayoutParams().height);

        // The host's own package counts as installed, and an unknown name does not.
        assertTrue(bridge.isAppInstalled(host.activity.getPackageName()));
        assertFalse(manager.primaryBridge.isAppInstalled("com.example.missing"));
        assertEquals(Build.VERSION.SDK_INT, bridge.getAndroidAPILevel());
        assertEquals("1.1.0", manager.primaryBridge.getSdkVersion());

        int containerWidth = manager.getVisxAdViewContainer().getLayoutParams().width;
        // The ad is cleared between expand and reset, and the container width must still come back
        // to its earlier value.
        manager.primaryBridge.expandExpandableVideo();
        manager.clearAd();
        manager.primaryBridge.resetExpandableVideo();
        AdHarness.idle();
        assertEquals(containerWidth, manager.getVisxAdViewContainer().getLayoutParams().width);
    }

    @Test
    public void calendarParserRules() throws Exception {
        // All three inputs name 10:00 UTC: 12:00 at +02:00, 07:00 at -03:00 and 10:00 at +00:00.
        // They use the T form, the space form with minutes and the space form with seconds.
        long tenUtc = java.time.Instant.parse("2026-01-05T10:00:00Z").toEpochMilli();
        assertEquals(tenUtc, CalendarParser.parseDateWithOffset("2026-01-05T12:00:00+02:00").getTime());
        assertEquals(tenUtc, CalendarParser.parseDateWithOffset("2026-01-05 07:00-03:00").getTime());
        assertEquals(tenUtc, CalendarParser.parseDateWithOffset("2026-01-05 10:00:00+00:00").getTime());
        // For this input the expected string fixes the key order. The expires value becomes an
        // UNTIL stamp with no offset, which is 10:00 here because the zone is UTC.
        assertEquals("FREQ=DAILY;INTERVAL=2;BYMONTHDAY=1,15;BYYEARDAY=100;UNTIL=20260105T100000;BYMONTH=1,6",
                CalendarParser.buildRRule("{\"frequency\":\"daily\",\"interval\":2,\"daysInMonth\":[1,15],"
                        + "\"daysInYear\":[100],\"expires\":\"2026-01-05T10:00+00:00\",\"monthsInYear\":[1,6]}"));
        assertEquals("BYDAY=SU,null", CalendarParser.buildRRule("{\"daysInWeek\":[0,9]}"));
        // Unparseable JSON gives null rather than an exception, while a malformed expiry date does
        // throw a ParseException.
        assertNull(CalendarParser.buildRRule("not json"));
        try {
            CalendarParser.buildRRule("{\"expires\":\"soon+00:00\"}");
            throw new AssertionError("a bad expiry must throw");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void storePictureTaskOutcomesAndUrlDecoding() throws Exception {
        List<StorePictureTaskOutcome> outcomes = new ArrayList<>();
        StorePictureTask task = new StorePictureTask(RuntimeEnvironment.getApplication(), outcomes::add);
        // A non-http scheme and a call with no URL at all both give ERROR_INVALID_ARGUMENT.
        assertEquals(StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT, task.doInBackground(new URL("ftp://localhost/pic.png")));
        assertEquals(StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT, task.doInBackground());
        // The file server is stopped first, so the fetch cannot connect.
        files.stop(0);
        assertEquals(StorePictureTaskOutcome.ERROR_CONNECTION, task.doInBackground(new URL(base + "/pic.png")));

        // %C3%BC is UTF-8 for ü and + becomes a space. Input with no escapes comes back unchanged.
        assertEquals("https://a.example/?q=a b&r=ü", Util.decodeUrl("https%3A%2F%2Fa.example%2F%3Fq%3Da+b%26r%3D%C3%BC"));
        assertEquals("plain", Util.decodeUrl("plain"));
    }
}
