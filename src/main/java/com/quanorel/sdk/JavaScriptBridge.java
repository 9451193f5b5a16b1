/*
 * Exposes native Android behaviour to the ad creative running in the WebView. Each
 * @JavascriptInterface method receives string arguments from script, parses them and stores them
 * on the shared VisxAdManager; anything that touches views is posted to the UI thread through the
 * activity. Expand, resize and close move adManager.mraidState between DEFAULT, EXPANDED and
 * RESIZED, and expand and resize cache the layout sizes that close later restores.
 * setResizeProperties must run before resize, because resize and createResizeCloseButton both read
 * adManager.resizeProperties. Once destroy clears the enabled flag, most entry points return
 * without acting; results go back to the creative through fireSuccessEvent and fireErrorEvent.
 */
package com.quanorel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanorel.sdk.adview.DimensionManager;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.mraid.EnhancedMraidProperties;
import com.quanorel.sdk.mraid.JavaScriptBridgeInterface;
import com.quanorel.sdk.mraid.MraidProperties;
import com.quanorel.sdk.mraid.NativeFeature;
import com.quanorel.sdk.mraid.StorePictureTask;
import com.quanorel.sdk.mraid.StorePictureTaskOutcome;
import com.quanorel.sdk.util.CalendarParser;
import com.quanorel.sdk.util.DisplayUtil;
import com.quanorel.sdk.util.ResizeAnimation;
import com.quanorel.sdk.util.Util;
import com.quanorel.sdk.util.VISXLog;
import com.quanorel.sdk.view.VisxLandingPageModal;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

/**
 * Also serves as the StorePictureTask callback, so the asynchronous picture download reports its
 * outcome back through onTaskFinished on this bridge.
 */
public class JavaScriptBridge implements JavaScriptBridgeInterface, StorePictureTask.Callback
{
    /**
     * Duration in milliseconds of the ResizeAnimation used by resizeOpen and expand, as
     * Animation.setDuration takes milliseconds.
     */
    public static final int                    ANIMATION_DURATION = 700;
    /**
     * Shared manager through which every bridge method reads and writes ad state, views and
     * trackers; it is final and assigned once in the constructor.
     */
    public final        VisxAdManager adManager;
    // Notifies this class and all other objects with a reference to this
    // object that the adapter has died.
    public boolean enabled      = true;
    // All of the objects below are only applicable to RESIZED ads.
    public ViewGroup rootContainer = null;
    /**
     * Close button shown inside resizeContainer while the ad is RESIZED; each later resize
     * replaces it, and closeMraidResizedAd removes it.
     */
    public Button closeButton         = null;
    /**
     * Full-screen RelativeLayout added to the window's decor view on the first resize; it holds
     * the moved adView and closeButton and stays null until then.
     */
    public RelativeLayout resizeContainer   = null;
    /**
     * Ad view layout params saved on the first resize only and not overwritten while non-null, so
     * closeMraidResizedAd restores the size the ad had before any resize.
     */
    public ViewGroup.LayoutParams                 originalLayoutParams = null;
    
    /**
     * Only stores the manager; no views are created until resize runs.
     */
    public JavaScriptBridge(VisxAdManager adManager)
    {
        VISXLog.logInfo("--->","JavaScriptBridge CONSTRUCTOR");
        this.adManager = adManager;
    }

    /**
     * Detaches only the resize close button and leaves the ad view in place; it does nothing while
     * either view is still null, as before any resize.
     */
    public void removeCloseButtonFromParent() {

        if (enabled == false){return;}

        if (resizeContainer != null && closeButton != null) {
            resizeContainer.removeView(closeButton);
        }
    }

    @Override
    @JavascriptInterface
    public void close()
    {
        Log.i("--->","JavaScriptBridge close()");

        if (enabled == false){return;}
        
        // The context must be an Activity, because runOnUiThread is needed below; any other
        // Context type makes this cast throw ClassCastException.
        final Activity activity = (Activity) adManager.context;

        // Orientation is restored at once on the calling thread, and again inside the EXPANDED and
        // RESIZED branches after orientationApplied is cleared.
        adManager.orientationHandler.restoreOrientation();

        if (adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler close()");
        }
        // The branch depends on the current MRAID state: EXPANDED shrinks back in place, RESIZED
        // undoes the resize, and DEFAULT closes the whole placement.
        if (adManager.mraidState == MraidProperties.State.EXPANDED) {
            activity.runOnUiThread(() -> {
                adManager.adView.setState(MraidProperties.State.DEFAULT);
                adManager.mraidState = MraidProperties.State.DEFAULT;
                adManager.orientationHandler.orientationApplied = false;
                adManager.orientationHandler.restoreOrientation();
                adManager.layoutCloseButton(false);

                // Restore the sizes cached before expanding.
                adManager.adViewContainer.getLayoutParams().width = adManager.restoreWidth;
                adManager.adViewContainer.getLayoutParams().height = adManager.restoreHeight;
                // The ad view gets back the width and height that expand() cached in resizeWidthPx
                // and resizeHeightPx; setLayoutParams makes the change take effect.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adManager.adView.getLayoutParams();
                layoutParams.width = adManager.resizeWidthPx;
                layoutParams.height = adManager.resizeHeightPx;
                adManager.adView.setLayoutParams(layoutParams);
            });
        }
        else if (adManager.mraidState == MraidProperties.State.RESIZED) {
            // Runs on the calling thread, before the state change is posted to the UI thread.
            adManager.secondaryBridge.resetExpandableVideo();
            activity.runOnUiThread(() -> {
                adManager.mraidState = MraidProperties.State.DEFAULT;
                adManager.orientationHandler.orientationApplied = false;
                adManager.orientationHandler.restoreOrientation();
                adManager.layoutCloseButton(false);
                // resize() sets pendingMraidFlag, so an ad resized through the MRAID resize call
                // is moved back out of the decor-view container. Otherwise the resize came from
                // resizeOpen, and resizeAd shrinks it again with the animation argument "true".
                if (adManager.pendingMraidFlag) {
                    closeMraidResizedAd();
                } else {
                    adManager.resizeAd("true");
                }
            });
        }
        else if (adManager.mraidState == MraidProperties.State.DEFAULT) {
            // notifyClose runs on the calling thread; pausing the manager and closing the
            // placement happen afterwards on the UI thread.
            adManager.adView.notifyClose();
            activity.runOnUiThread(() -> {
                adManager.pause();
                adManager.layoutCloseButton(false);

                visxClosePlacement();

                // Only interstitials report the close to the interstitial tracker.
                if (adManager.isInterstitial()) {
                    adManager.adActionTracker.onInterstitialClosed();
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void openInBrowser(final String url)
    {
        Log.i("--->","JavaScriptBridge openInBrowser(): " + url);

        if (enabled == false){return;}

        // The click is counted before any confirmation dialog appears, so it is recorded even when
        // the user then cancels the alert.
        adManager.actionTracker.onAdClicked();
        final Context context = adManager.context;
        // setExitApplicationAlertData sets alertData when its flag parses true; in that case
        // leaving the app waits for the positive button.
        if (adManager.alertData != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(adManager.alertData.title);
            builder.setMessage(adManager.alertData.message);
            builder.setPositiveButton(adManager.alertData.positiveButtonText,
                    (dialogInterface, i) -> {
                        adManager.actionTracker.onAdLeftApplication();
                        adManager.adActionTracker.onLandingPageOpened(true);
                        // The URL passes through Util.decodeUrl before it is wrapped in the
                        // browsable intent.
                        context.startActivity(createBrowsableViewIntent(Util.decodeUrl(url)));
                    });
            // Cancelling only dismisses the dialog; no leave-application or landing-page event is
            // fired.
            builder.setNegativeButton(adManager.alertData.negativeButtonText, (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();
        }
        else {
            adManager.actionTracker.onAdLeftApplication();
            adManager.adActionTracker.onLandingPageOpened(true);
            context.startActivity(createBrowsableViewIntent(Util.decodeUrl(url)));
        }
    }

    /**
     * Builds an ACTION_VIEW intent restricted to the BROWSABLE category. Clearing the component
     * and selector makes the system resolve it implicitly from its action, category and data.
     */
    private static Intent createBrowsableViewIntent(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    @JavascriptInterface
    public void openInAppView(final String url){
        Log.i("--->","JavaScriptBridge openInAppView(): " + url);

        if (enabled == false){return;}

        adManager.actionTracker.onAdClicked();

        // Interstitials close their placement first; other formats are left as they are when the
        // landing-page modal starts.
        if(adManager.isInterstitial()){
            adManager.closePlacement();
        }

        VisxLandingPageModal.start(adManager.context, url);
    }

    /**
     * This value indicates that the MRAID ad can use its own custom close
     * indicator. It can still use the method setCloseButtonPosition(CloseButtonPosition position)
     * to suggest where the internal close button appears. If set to false, the ad will not specify a custom
     * close and therefore should fall back on standard behavior.
     *
     * @param flag
     */
    @Override
    @JavascriptInterface
    public void useCustomClose(final String flag)
    {
        Log.i("--->","JavaScriptBridge useCustomClose(): " + flag);
        if (enabled == false){return;}
        final Activity activity = (Activity) adManager.context;
        activity.runOnUiThread(() -> {
            // pendingDismiss holds the custom-close flag, and the native button's visibility is
            // its negation, so true hides the button. Only interstitials and expanded ads are
            // updated immediately; other states read pendingDismiss later, as resizeOpen and
            // expand do when their animation ends.
            adManager.pendingDismiss = MraidProperties.parseBoolean(flag);
            if (adManager.isInterstitial() || adManager.mraidState == MraidProperties.State.EXPANDED) {
                adManager.setCloseButtonVisible(!adManager.pendingDismiss);
            }
        });
    }

    /**
     * No orientation sensor handling is performed here.
     */
    @Override
    @JavascriptInterface
    public void enableOrientationSensor()
    {
        Log.i("--->","JavaScriptBridge enableOrientationSensor()");
        // Only logs and checks the enabled flag; nothing follows the early return.
        if (enabled == false)return;
    }

    /**
     * Updates the ad position and trigger height settings supplied by the creative, then resizes
     * the ad on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void resizeClose(final String  anim,
                            String  adPos,
                            String  closeBtnPos,
                            String  offscreen,
                            String creativeTriggerHeight,
                            String hasStandardTrigger
    )
    {
        Log.i("--->","JavaScriptBridge resizeClose()");

        if (enabled == false)return;

        final Activity activity = (Activity) adManager.context;

        // The creative trigger height and standard-trigger flag are parsed with the
        // MraidProperties helpers and stored on the manager before resizeAd runs on the UI thread;
        // resizeOpen reads useFixedHeight to add its padding.
        adManager.adPosition = EnhancedMraidProperties.AdPosition.fromString(adPos);
        adManager.fallbackHeight = MraidProperties.parseInt(creativeTriggerHeight);
        adManager.useFixedHeight = MraidProperties.parseBoolean(hasStandardTrigger);

        // The anim string is passed to resizeAd unparsed.
        activity.runOnUiThread(() -> adManager.resizeAd(anim));
    }

    @Override
    @JavascriptInterface
    public void resizeOpen(String  anim,
                           String  position,
                           String  closePos,
                           String  offscreen,
                           final String size
    )
    {
        Log.i("--->","JavaScriptBridge resizeOpen()");

        if (enabled == false)return;

        // wasVisible is set before any size changes or validation.
        adManager.wasVisible = true;

        final Activity activity = (Activity) adManager.context;

        adManager.adPosition = EnhancedMraidProperties.AdPosition.fromString(position);

        // Cache the original height and width incase we need to revert.

        adManager.restoreWidth = adManager.adViewContainer.getLayoutParams().width;
        // The container's current size is cached so close() can restore it; each resizeOpen
        // overwrites the previous cache.
        adManager.restoreHeight = adManager.adViewContainer.getLayoutParams().height;

        // startHeight is captured only once, while it is still zero, and then serves as the
        // animation's start value for every later resizeOpen.
        if (adManager.startHeight == 0) {
            adManager.startHeight = adManager.adView.getLayoutParams().width;
        }

        int fixedPadding = 0;
        // A standard trigger, flagged by resizeClose through useFixedHeight, adds 20 units to the
        // requested size before density scaling.
        if(adManager.useFixedHeight){fixedPadding = 20;}

        int finalFixedPadding = fixedPadding;
        activity.runOnUiThread(() -> {
            // Target pixels are (size + padding) × density. For example, size "100" with
            // useFixedHeight true and density 2.0 gives (100 + 20) × 2 = 240. A non-numeric size
            // makes Integer.parseInt throw NumberFormatException inside this UI-thread task.
            Animation expand = new ResizeAnimation(adManager.adView, adManager.startHeight, (int)((Integer.parseInt(size) + finalFixedPadding) * adManager.density));
            expand.setDuration(ANIMATION_DURATION);
            // The ad ignores clicks during the animation. At the end it becomes clickable again,
            // and the close button is shown unless the creative uses a custom close.
            expand.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adManager.adView.setClickable(true);
                    adManager.adView.setLongClickable(true);
                    adManager.setCloseButtonVisible(!adManager.pendingDismiss);
                    adManager.layoutCloseButton(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    adManager.adView.setClickable(false);
                    adManager.adView.setLongClickable(false);
                }
            });
            adManager.adView.startAnimation(expand);
            // cachedBannerWidth keeps the requested size as given, without padding or density
            // scaling.
            adManager.cachedBannerWidth = Integer.parseInt(size);
            // The state is marked RESIZED here only when legacyVideoHandler exists; otherwise
            // resizeOpen leaves mraidState unchanged.
            if (adManager.legacyVideoHandler != null) {
                Log.i("--->", "LegacyVideoViewHandler resizeOpenVideo()");
                adManager.adView.setState(MraidProperties.State.RESIZED);
                adManager.mraidState = MraidProperties.State.RESIZED;
            }
        });
    }

    /**
     * This is bridge method to the activity to tell it that the ad creative has requested that the
     * close button be placed in a given position. Maps directly to values supplied in
     * EnhancedMraidProperties.CloseButtonPosition enum.
     *
     * @param position
     */
    @Override
    @JavascriptInterface
    public void setCloseButtonPosition(final String position)
    {
        Log.i("--->","JavaScriptBridge setCloseButtonPosition(): " + position);
        if (enabled == false)return;
        final Activity activity = (Activity) adManager.context;
        // The enum position is applied on the UI thread, and visibility is then set again from the
        // custom-close flag.
        activity.runOnUiThread(() -> {
            adManager.setCloseButtonPosition(EnhancedMraidProperties.CloseButtonPosition.fromString(position));
            adManager.setCloseButtonVisible(!adManager.pendingDismiss);
        });
    }

    /**
     * Sets the alert data for any sort of exit alert.
     */
    @Override
    @JavascriptInterface
    public void setExitApplicationAlertData(final String flag,
                                            final String title,
                                            final String text,
                                            final String cancelString,
                                            final String okString
    )
    {
        Log.i("--->","JavaScriptBridge setExitApplicationAlertData() Title " + title + " Text " + text);
        if (enabled == false)return;
        
        // Any flag that does not parse true clears alertData, so openInBrowser then leaves without
        // asking. AlertData receives okString before cancelString, the reverse of this method's
        // parameter order.
        final boolean boolFlag = MraidProperties.parseBoolean(flag);
        if(boolFlag)
            adManager.alertData = new EnhancedMraidProperties.AlertData(title, text, okString, cancelString);
        else
            adManager.alertData = null;
    }

    /**
     * Expand properties specify data relevant to creating the expanded view of the MRAID experience.
     * 
     * @param width
     * @param height
     * @param useCustomClose
     */
    @Override
    @JavascriptInterface
    public void setExpandProperties(final String width,
                                    final String height,
                                    final String useCustomClose
    )
    {
        Log.i("--->","JavaScriptBridge setExpandProperties(): Height " + height + " Width " + width);
        if (this.enabled == false)return;

        // Width and height go through MraidProperties.parseInt. The parsed useCustomClose also
        // overwrites pendingDismiss, replacing any value set by an earlier useCustomClose() call.
        adManager.expandProperties = new MraidProperties.ExpandProperties(MraidProperties.parseInt(width), MraidProperties.parseInt(height), MraidProperties.parseBoolean(useCustomClose));
        adManager.pendingDismiss = adManager.expandProperties.useCustomClose;
    }

    /**
     * Stores the properties used by a later call to resize().
     *
     * @param width - The width of the resized ad, density independent.
     * @param height - The height of the resized ad, density independent.
     * @param customClosePosition - The position of the close button within the resized webView.
     * @param offsetX - Horizontal offset from the ad container's position on screen, density independent.
     * @param offsetY - Vertical offset from the ad container's position on screen, density independent.
     * @param allowOffscreen - Whether or not the resized ad can go offscreen.
     */
    @Override
    @JavascriptInterface
    public void setResizeProperties(final String width,
                                    final String height,
                                    final String customClosePosition,
                                    final String offsetX,
                                    final String offsetY,
                                    final String allowOffscreen
    )
    {
        Log.i("--->","JavaScriptBridge setResizeProperties()");
        if (this.enabled == false)return;

        // Unlike setExpandProperties, width, height and offsets use Integer.parseInt. A
        // non-numeric value throws NumberFormatException before assignment, so the previous
        // resizeProperties stay in place.
        adManager.resizeProperties = new MraidProperties.ResizeProperties(Integer.parseInt(width),
                Integer.parseInt(height),
                EnhancedMraidProperties.CloseButtonPosition.fromString(customClosePosition),
                Integer.parseInt(offsetX),
                Integer.parseInt(offsetY),
                MraidProperties.parseBoolean(allowOffscreen)
        );
    }

    @Override
    @JavascriptInterface
    public void expand()
    {
        Log.i("--->","JavaScriptBridge expand()");

        if (this.enabled == false)return;

        final Activity activity = (Activity) adManager.context;

        activity.runOnUiThread(() -> {
            // Cache the ad's original width and height before expanding.
            adManager.resizeWidthPx = adManager.adView.getLayoutParams().width;
            adManager.resizeHeightPx = adManager.adView.getLayoutParams().height;

            // Cache the containers original width and height before expanding.
            adManager.restoreWidth = adManager.adViewContainer.getLayoutParams().width;
            adManager.restoreHeight = adManager.adViewContainer.getLayoutParams().height;

            // WRAP_CONTENT lets the container grow with the animated ad view instead of keeping
            // its old fixed size.
            adManager.adViewContainer.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            adManager.adViewContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            // Brought to the front so the expanding ad draws above its sibling views.
            adManager.adViewContainer.bringToFront();

            // The target size comes from DimensionManager.getAdSize, the same value getMaxSize
            // reports to the creative in dp.
            Size size = DimensionManager.getAdSize(adManager.context, adManager.getAnchorView(), adManager);

            Animation expand = new ResizeAnimation(adManager.adView,
                    size.getWidth(), size.getHeight());
            expand.setDuration(ANIMATION_DURATION);
            expand.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    adManager.adView.setClickable(true);
                    adManager.adView.setLongClickable(true);
                    // The state becomes EXPANDED only when the animation ends; until then close()
                    // still sees the previous state.
                    adManager.adView.setState(MraidProperties.State.EXPANDED);
                    adManager.mraidState = MraidProperties.State.EXPANDED;
                    // orientationApplied is set after applyOrientation, so later
                    // setOrientationProperties calls reapply orientation while the ad stays
                    // expanded.
                    adManager.orientationHandler.applyOrientation();
                    adManager.orientationHandler.orientationApplied = true;
                    adManager.layoutCloseButton(true);
                    adManager.setCloseButtonVisible(!adManager.pendingDismiss);
                    adManager.showModalExpandedAd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    adManager.adView.setClickable(false);
                    adManager.adView.setLongClickable(false);
                }
            });

            // The close button is made visible when the animation starts, whatever the
            // custom-close flag says; at the end its visibility is set again from pendingDismiss.
            adManager.setCloseButtonVisible(true);
            adManager.adView.startAnimation(expand);
        });
    }

    @Override
    @JavascriptInterface
    public void resize()
    {
        Log.i("--->","JavaScriptBridge resize()");
        if (this.enabled == false)return;

        // pendingMraidFlag tells close() that a RESIZED ad was moved into the decor-view container
        // and must be taken back out by closeMraidResizedAd.
        adManager.pendingMraidFlag = true;

        // Properties stored from JS calls.

        float density = adManager.density;

        // Resize properties are in dp and are scaled to pixels by truncating casts. For example,
        // width 320 at density 2.75 gives 880, and offsetX 5 gives 13 (13.75 truncated).
        int width = (int)(adManager.resizeProperties.width * density),
                height = (int)(adManager.resizeProperties.height * density),
                offsetX = (int)(adManager.resizeProperties.offsetX * density),
                offsetY = (int)(adManager.resizeProperties.offsetY * density);

        EnhancedMraidProperties.CloseButtonPosition closPos = adManager.resizeProperties.customClosePosition;
        boolean bAllowOffScreen = adManager.resizeProperties.allowOffscreen;

        // The close region is 30 dp in pixels, the same size createResizeCloseButton gives the
        // button; at density 2.75 it is 82.
        int closeButtonSize = (int)(30.0f * adManager.density);
        DisplayMetrics displayMetrics = adManager.context.getResources().getDisplayMetrics();

        //Get the current position of the ad's container on screen
        final int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;

        // posX and posY start from the container's on-screen position plus the scaled offsets, so
        // offsets are relative to where the ad currently sits.
        adManager.adViewContainer.getLocationOnScreen(location);

        int posX = location[0] + offsetX;
        int posY = location[1] + offsetY;

        final Activity activity = (Activity) adManager.context;

        // Cache the container's original width and height before resizing.
        adManager.restoreWidth = adManager.adViewContainer.getLayoutParams().width;
        adManager.restoreHeight = adManager.adViewContainer.getLayoutParams().height;


        // Without offscreen permission the whole ad is kept in the area below the anchor's visible
        // top; with it, only the close region must stay on screen.
        if(bAllowOffScreen == false) {
            Rect rect = DimensionManager.getVisibleRect(adManager.context, adManager.getAnchorView());
            int anchorTop = rect.top;
            int screenWidth = displayMetrics.widthPixels;
            // The usable height is the display height minus the top of the anchor view's visible
            // rectangle.
            int screenHeight = displayMetrics.heightPixels - anchorTop;

            //Do not allow the resize to go off the screen
            if (width > screenWidth || height > screenHeight) {
                // No position can fit a size larger than the usable area, so the resize is
                // rejected before any view or state changes.
                adManager.adView.fireErrorEvent("The given resize dimensions are larger than the screen.", "resize");
                return;
            } else if (posX < 0) {
                // The horizontal fixes are chained after the size check: a left overflow snaps to
                // 0, and a right overflow shifts the ad left by the excess.
                posX = 0;
            } else if (posX + width > screenWidth) {
                // Example: screenWidth 1080, width 600 and posX 700 give 700 − (1300 − 1080) =
                // 480, so the right edge lands at 1080.
                posX = posX - (posX + width - screenWidth);
            }

            // Vertically, the ad's top is kept at or below anchorTop, and a bottom overflow shifts
            // it up by its excess over screenHeight.
            if(posY < anchorTop) {
                posY = anchorTop;
            } else if (posY + height > screenHeight + anchorTop) {
                posY = posY - (posY + height - screenHeight);
            }
        } else {

            // The offset of the close region inside the ad follows customClosePosition, and the
            // region is then checked against the full display.
            int closeLeft = 0;
            int closeTop = 0;
            if (closPos == EnhancedMraidProperties.CloseButtonPosition.TOP_LEFT) {
                closeTop = 0;
                closeLeft = 0;
            } else if (closPos == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_LEFT) {
                closeTop = height - closeButtonSize;
                closeLeft = 0;
            } else if (closPos == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_RIGHT) {
                closeTop = height - closeButtonSize;
                closeLeft =  width - closeButtonSize;
            } else if (closPos == EnhancedMraidProperties.CloseButtonPosition.CENTER) {
                // Example for CENTER: width 880, height 550 and closeButtonSize 82 give closeLeft
                // 440 − 41 = 399 and closeTop 275 − 41 = 234.
                closeTop = height / 2 - closeButtonSize / 2;
                closeLeft =  width / 2 - closeButtonSize / 2;
            } else if (closPos == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_CENTER) {
                closeTop = height - closeButtonSize;
                closeLeft =  width / 2 - closeButtonSize / 2;
            } else if (closPos == EnhancedMraidProperties.CloseButtonPosition.TOP_CENTER) {
                closeTop = 0;
                closeLeft =  width / 2 - closeButtonSize / 2;
            } else {
                // Any position not matched above puts the close region in the top-right corner.
                closeTop = 0;
                closeLeft =  width - closeButtonSize;
            }


            // The close region's screen coordinates are the ad position plus its offset inside the
            // ad; here the full display height is used, without subtracting the anchor top.
            int closeX = closeLeft + posX;
            int closeY = closeTop + posY;
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            //Must not allow the close region to go off the screen
            if (closeX < 0 || closeY < 0 || (closeX + closeButtonSize) > screenWidth || (closeY + closeButtonSize) > screenHeight) {
                // A rejected resize leaves the view hierarchy and state untouched and reports to
                // the creative through fireErrorEvent.
                adManager.adView.fireErrorEvent("Resize must not move the MRAID close event region off the screen.", "resize");
                return;
            }
        }

        // Copied into final locals because the lambda below cannot capture the reassigned posX and
        // posY.
        final int finalPosX = posX;
        final int finalPosY = posY;
        activity.runOnUiThread(() -> {
            // Captured only on the first resize, so closing after several resizes still restores
            // the size from before the first one.
            if (originalLayoutParams == null) {
                // Cache the original width and height properties of the ad.
                originalLayoutParams = new ViewGroup.LayoutParams(adManager.adView.getLayoutParams());
            }

            // Set positions.

            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) adManager.adView.getLayoutParams();
            // The ad is placed in resizeContainer only through its left and top margins; width and
            // height are the density-scaled resize sizes.
            localLayoutParams.setMargins(finalPosX, finalPosY, Integer.MIN_VALUE, Integer.MIN_VALUE);

            localLayoutParams.width = width;
            localLayoutParams.height = height;

            // This establishes the container (root) that the resized webView will be added to
            // and the container that the resized close buttons will be added to.

                // Already moved by an earlier resize: only replace the close button.
                if(adManager.adView.getParent() instanceof VisxAdViewContainer == false) {
                    // A parent other than VisxAdViewContainer means an earlier resize already
                    // moved the ad into resizeContainer. Only layout is refreshed, and the close
                    // button is rebuilt for the new position.
                    adManager.adView.getParent().requestLayout();
                    adManager.adView.requestLayout();

                    // The old button is removed before its replacement is added, so the container
                    // holds a single close button.
                    resizeContainer.removeView(closeButton);
                    closeButton = createResizeCloseButton(closPos);
                    resizeContainer.addView(closeButton);
                }
                // First resize: move the ad into a new container on the window's decor view.
                else {
                    // Save the resize container for future reference.
                    resizeContainer = new RelativeLayout(adManager.context);
                    // MATCH_PARENT makes the container fill the decor view, giving the ad's
                    // margins the whole window to position within.
                    resizeContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Remove the webview from the container and add it to the resize container.
                    adManager.adViewContainer.removeView(adManager.adView);
                    // The ad view must leave adViewContainer before it is added here, because
                    // addView throws IllegalStateException for a view that already has a parent.
                    resizeContainer.addView(adManager.adView);

                    // Save the root for reference and add the container to the decor view of the window.
                    this.rootContainer = ((ViewGroup) (((Activity) adManager.context).getWindow().getDecorView()));
                    // rootContainer is kept so closeMraidResizedAd can later remove
                    // resizeContainer from the decor view.
                    rootContainer.addView(resizeContainer);
                    resizeContainer.bringToFront();
                    resizeContainer.bringChildToFront(adManager.adView);

                    adManager.adView.measure(width, height);
                    adManager.adView.requestLayout();
                    resizeContainer.requestLayout();
                    adManager.adView.requestFocus();

                    // The button is created after the ad view is in the container, because its
                    // RelativeLayout rules align to the ad view's id and use its new margins.
                    closeButton = createResizeCloseButton(closPos);
                    resizeContainer.addView(closeButton);
                    resizeContainer.bringChildToFront(closeButton);
                }


            //Update state to RESIZED
            adManager.adActionTracker.onAdResized(finalPosX, finalPosY, width, height, closPos);
            // The state becomes RESIZED only after the views have moved, on the UI thread.
            adManager.adView.setState(MraidProperties.State.RESIZED);
            adManager.mraidState = MraidProperties.State.RESIZED;
        });

    }

    @Override
    @JavascriptInterface
    public String getCurrentPosition()
    {
        // Returns null to the creative once disabled, instead of a JSON string.
        if (this.enabled == false)return null;

        // x and y are measured from the anchor's visible rectangle, while width and height are the
        // container's size; all four are converted from pixels to dp.
        Rect rect = DimensionManager.getVisibleRect(adManager.context, adManager.getAnchorView());
        int[] location = new int[2];
        adManager.adView.getLocationOnScreen(location);

        // Reset the stored viewability value.
        if(adManager.adView.viewableThread != null){
            adManager.adView.viewableThread.viewabilityTracker.lastPercent = -1;
        }
        int currentPosHeight = DisplayUtil.pxToDp(adManager.getVisxAdViewContainer().getHeight(), adManager.context);
        int currentPosWidth = DisplayUtil.pxToDp(adManager.getVisxAdViewContainer().getWidth(), adManager.context);
        int currentPosX = DisplayUtil.pxToDp(location[0] - rect.left, adManager.context);
        int currentPosY = DisplayUtil.pxToDp(location[1] - rect.top, adManager.context);

        Log.i("--->","JavaScriptBridge getCurrentPosition(): { \"x\" : " + currentPosX + " , \"y\" : " + currentPosY + " , \"width\" : " + currentPosWidth + " , \"height\" : " + currentPosHeight + " }");
        return "{ \"x\" : " + currentPosX + " , \"y\" : " + currentPosY + " , \"width\" : " + currentPosWidth + " , \"height\" : " + currentPosHeight + " }";
    }

    @Override
    @JavascriptInterface
    public String getMaxSize()
    {
        // Uses the same calculation that expand() uses as its target size, converted to dp for the
        // creative.
        Size adSize = DimensionManager.getAdSize(adManager.context, adManager.getAnchorView(), adManager);
        Log.i("--->","getCalculatedMaxSize: " + adSize.getWidth() + "x" + adSize.getHeight());

        int width = DisplayUtil.pxToDp(adSize.getWidth(), adManager.context);
        int height = DisplayUtil.pxToDp(adSize.getHeight(), adManager.context);

        Log.i("--->","JavaScriptBridge getMaxSize(): {\"width\":" + width + ", \"height\": " + height + "}");
        return "{\"width\":" + width + ", \"height\": " + height + "}";
    }

    @Override
    @JavascriptInterface
    public String getAbsoluteScreenSize(String absoluteScreenSize)
    {
        Log.i("--->","JavaScriptBridge getAbsoluteScreenSize(): " + absoluteScreenSize);
        // Returns its argument unchanged; the only work is logging it.
        return absoluteScreenSize;
    }

    @Override
    @SuppressLint("NewApi")
    @JavascriptInterface
    public String getScreenSize()
    {
        // getRealSize gives the full display size including system bars, whereas resize() checks
        // against DisplayMetrics.
        Display display = ((Activity) adManager.context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        size.x = DisplayUtil.pxToDp(size.x, adManager.context);
        size.y = DisplayUtil.pxToDp(size.y, adManager.context);

        Log.i("--->","JavaScriptBridge getScreenSize(): {\"width\":" + size.x + ", \"height\": " + size.y + "}");
        return "{\"width\":" + size.x + ", \"height\": " + size.y + "}";
    }


    @Override
    @JavascriptInterface
    public void setOrientationProperties(String allowOrientationChange, String forceOrientation)
    {
        Log.i("--->","JavaScriptBridge setOrientationProperties()");
        // Boolean.parseBoolean yields true only for a case-insensitive "true"; that result is
        // stored in orientationLocked unchanged.
        boolean enabled = Boolean.parseBoolean(allowOrientationChange);
        adManager.orientationHandler.orientationLocked = enabled;
        adManager.orientationHandler.orientationProperty = forceOrientation;
        // While an expanded ad has its orientation applied, new properties take effect at once;
        // otherwise they wait until expand() calls applyOrientation.
        if(adManager.orientationHandler.orientationApplied == true) {
            adManager.orientationHandler.applyOrientation();
        }
    }

    @Override
    @JavascriptInterface
    public void storePicture(String url)
    {
        Log.i("--->","JavaScriptBridge storePicture: " + url);
        if (enabled == false)return;
        // Passes null texts, which the four-argument form replaces with its default prompt and
        // yes/no labels.
        storePicture(url, null, null, null);
    }

    @Override
    @JavascriptInterface
    public void storePicture(String url, final String message, final String yesText, final String noText)
    {
        Log.i("--->","JavaScriptBridge storePicture: " + url + " Message: " + message);
        if (enabled == false)return;

        // Null or empty URLs are dropped without an error event.
        if (url == null || url.length() <= 0)
        {
            return;
        }

        String requiredFeature = NativeFeature.STORE_PICTURE.key;
        // Without STORE_PICTURE support the request is dropped without an error event.
        if (!adManager.featureSupport.get(requiredFeature))
        {
            return;
        }

        URL imageUrl;
        try
        {
            // Only the URL's syntax is checked here; StorePictureTask does the download after the
            // user agrees.
            imageUrl = new URL(url);

        }
        catch (MalformedURLException e)
        {
            adManager.adView.fireErrorEvent("Image URL is malformed.", "storePicture");
            return;
        }

        String messageText = message;
        if (messageText == null)
        {
            messageText = "Do you want to save this picture to your device?";
        }

        String yesLabel = yesText == null ? "yes" : yesText;
        String noLabel = noText == null ? "no" : noText;

        AlertDialog picturePromptDialog = new AlertDialog.Builder(adManager.context).create();
        picturePromptDialog.setMessage(messageText);
        picturePromptDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesLabel, (dialogInterface, i) -> {
            // The task reports back through onTaskFinished, because this bridge is passed as its
            // callback.
            new StorePictureTask(adManager.context, this).execute(imageUrl);
        });
        picturePromptDialog.setButton(DialogInterface.BUTTON_NEGATIVE, noLabel, (dialogInterface, i) -> {
            adManager.adView.fireErrorEvent("User does not permit storing this picture.", "storePicture");
        });
        // Cancelling the dialog, for example with the back key, is treated the same as pressing
        // no.
        picturePromptDialog.setOnCancelListener(dialogInterface -> {
            adManager.adView.fireErrorEvent("User does not permit storing this picture.", "storePicture");
        });
        picturePromptDialog.show();
    }

    @Override
    public void onTaskFinished(StorePictureTaskOutcome outcome)
    {
        Log.i("--->","JavaScriptBridge onTaskFinished()");
        if (enabled == false)return;

        // Any outcome other than SUCCESS sends that outcome's message to the creative as the error
        // text.
        if (outcome == StorePictureTaskOutcome.SUCCESS)
        {
            adManager.adView.fireSuccessEvent("storePicture");
        }
        else
        {
            adManager.adView.fireErrorEvent(outcome.message, "storePicture");
        }
    }

    @JavascriptInterface
    public void logMessage(String message) {
        Log.i("--->","JavaScriptBridge logMessage(): " + message);
        if (enabled == false)return;
        // Logged a second time at verbose level, only while the bridge is enabled.
        Log.v("--->","HAGANQ = " + message);
    }

    @JavascriptInterface
    public void open(String url)
    {
        Log.i("--->","JavaScriptBridge open() | Params -> url: " + url);
        if (enabled == false)return;

        // Behaves exactly like openInBrowser, including the optional exit alert and click
        // tracking.
        openInBrowser(url);
    }

    /**
     * Reverses the first-resize move: the ad and close button leave resizeContainer, the container
     * leaves the decor view, and the ad returns to adViewContainer with its original params. It
     * relies on resize() having set resizeContainer, rootContainer and originalLayoutParams.
     */
    public void closeMraidResizedAd() {

        Log.i("--->","JavaScriptBridge closeMraidResizedAd()");

        if (enabled == false)return;

        final Activity activity = (Activity) adManager.context;

        activity.runOnUiThread(() -> {
            // The ad is removed from resizeContainer before addCustomView, because a view can have
            // only one parent.
            resizeContainer.removeView(adManager.adView);
            resizeContainer.removeView(closeButton);
            rootContainer.removeView(resizeContainer);

            adManager.adView.setLayoutParams(originalLayoutParams);
            adManager.adViewContainer.addCustomView(adManager.adView);

            adManager.adView.setState(MraidProperties.State.DEFAULT);
            adManager.mraidState = MraidProperties.State.DEFAULT;
            adManager.adActionTracker.onResizedAdClosed();
        });
    }

    @Override
    @JavascriptInterface
    public void setAdPosition(String adPosition)
    {
        Log.i("--->","JavaScriptBridge setAdPosition(): " + adPosition);
        if (enabled == false)return;

        adManager.adPosition = EnhancedMraidProperties.AdPosition.fromString(adPosition);
    }

    @Override
    @JavascriptInterface
    public void createCalendarEvent(
            final String description,
            final String location,
            final String summary,
            final String start,
            final String end,
            final String status,
            final String transparency,
            final String recurrence,
            final String reminder
    )
    {
        Log.i("--->","JavaScriptBridge createCalendarEvent()");
        if (enabled == false)return;

        Intent intent = new Intent(Intent.ACTION_EDIT);
        // ACTION_EDIT with the calendar event MIME type opens an event editor prefilled with the
        // extras below. Each text field is added only when non-empty, and a null argument makes
        // equals throw NullPointerException.
        intent.setType("vnd.android.cursor.item/event");

        // Location
        if (!location.equals(""))
        {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }

        // Summary
        if (!summary.equals(""))
        {
            intent.putExtra(CalendarContract.Events.TITLE, summary);
        }

        // Description
        if (!description.equals(""))
        {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        }

        // Start; without a start time no event is created.
        if (!start.equals(""))
        {
            try
            {
                // CalendarParser turns the start string, including its offset, into a Date whose
                // epoch milliseconds become the begin time.
                long startDate = CalendarParser.parseDateWithOffset(start).getTime();
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate);

            }
            catch (ParseException e)
            {
                adManager.adView.fireErrorEvent("Date format for start time is invalid.", "createCalendarEvent");
                // Any parse failure returns before startActivity, so no editor opens and the
                // creative gets the error.
                return;
            }

            // End
            if (!end.equals(""))
            {
                try
                {
                    long endDate = CalendarParser.parseDateWithOffset(end).getTime();
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
                }
                catch (ParseException e)
                {
                    adManager.adView.fireErrorEvent("Date format for end time is invalid.", "createCalendarEvent");
                    return;
                }
            }

            // Status
            if (!status.equals("") && !status.equals("pending"))
            {
                // An empty or "pending" status adds no STATUS extra, and so does any unrecognised
                // value; "cancelled" maps to STATUS_CANCELED.
                if (status.equals("tentative"))
                {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE);
                }
                else if (status.equals("confirmed"))
                {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                }
                else if (status.equals("cancelled"))
                {
                    intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
                }
            }

            // Transparency is not applied to the event.
            if (!transparency.equals(""))
            {
            }

            // Recurrence
            if (!recurrence.equals(""))
            {
                try
                {
                    // buildRRule converts the recurrence description into an RRULE string; its
                    // ParseException is reported as an invalid expiration date.
                    String recurrenceRule = CalendarParser.buildRRule(recurrence);
                    intent.putExtra(CalendarContract.Events.RRULE, recurrenceRule);
                }
                catch (ParseException e)
                {
                    adManager.adView.fireErrorEvent("Date format for recurrence expiration date is invalid.", "createCalendarEvent");
                    return;
                }
            }

            // Reminder is not applied to the event.
            if (!reminder.equals(""))
            {
            }

            // startActivity sits inside the non-empty start branch, so an event without a start
            // time never opens the editor.
            adManager.context.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void playVideo(final String url)
    {
        Log.i("--->","JavaScriptBridge playVideo(): " + url);
        if (enabled == false)return;

        // Null, empty or whitespace-only URLs are dropped without an error event.
        if (url == null || url.trim().length() <= 0)
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        adManager.context.startActivity(intent);
    }

    /**
     * Disables the bridge; methods that check the enabled flag return early afterwards.
     */
    public void destroy()
    {
        Log.i("--->","JavaScriptBridge destroy()");
        // Only clears the flag; no view is detached here.
        this.enabled = false;
    }

    public final Button createResizeCloseButton(EnhancedMraidProperties.CloseButtonPosition position) {

        Log.i("--->","JavaScriptBridge createResizeCloseButton()");

        // Returns null when disabled.
        if (enabled == false)return null;

        Button closeButton = new Button(adManager.context);
        closeButton.setText("");
        closeButton.setBackground(adManager.context.getDrawable(R.drawable.ic_menu_close_clear_cancel));
        // A click goes through the manager's javaScriptBridge.close(); for a RESIZED ad with
        // pendingMraidFlag set, that ends in closeMraidResizedAd.
        closeButton.setOnClickListener(v -> adManager.javaScriptBridge.close());

        // Uses the same 30 dp size and scaled resizeProperties as resize(), so the button matches
        // the close region checked there.
        int buttonSize = (int)(30.0f * adManager.density);
        int width = (int)(adManager.resizeProperties.width * adManager.density);
        int height = (int)(adManager.resizeProperties.height * adManager.density);

        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // These margins are the ones resize() set just before calling here, so centred positions
        // are computed from the ad's left edge in the container.
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) adManager.adView.getLayoutParams();
        int adViewID = adManager.adView.getId();

        // Corner positions use RelativeLayout rules aligned to the ad view's id; the centred
        // positions compute a left margin instead.
        if (position == EnhancedMraidProperties.CloseButtonPosition.TOP_LEFT) {
            buttonLayout.addRule(RelativeLayout.ALIGN_TOP, adViewID);
            buttonLayout.addRule(RelativeLayout.ALIGN_LEFT, adViewID);
        } else if (position == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_LEFT) {
            buttonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, adViewID);
            buttonLayout.addRule(RelativeLayout.ALIGN_LEFT, adViewID);
        } else if (position == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_RIGHT) {
            buttonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, adViewID);
            buttonLayout.addRule(RelativeLayout.ALIGN_RIGHT, adViewID);
        } else if (position == EnhancedMraidProperties.CloseButtonPosition.CENTER) {
            // Example: ad left margin 100, width 880 and buttonSize 82 give leftMargin 100 + 440 −
            // 41 = 499.
            buttonLayout.leftMargin = localLayoutParams.leftMargin + width / 2 - buttonSize / 2;
            buttonLayout.topMargin = localLayoutParams.topMargin + height / 2 - buttonSize / 2;
        }  else if (position == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_CENTER) {
            buttonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, adManager.adView.getId());
            buttonLayout.leftMargin = localLayoutParams.leftMargin + width / 2 - buttonSize / 2;
        }  else if (position == EnhancedMraidProperties.CloseButtonPosition.TOP_CENTER) {
            buttonLayout.addRule(RelativeLayout.ALIGN_TOP, adViewID);
            buttonLayout.leftMargin = localLayoutParams.leftMargin + width / 2 - buttonSize / 2;
        }  else {
            // Unmatched positions fall back to top-right, matching the close region resize()
            // validated.
            buttonLayout.addRule(RelativeLayout.ALIGN_TOP, adViewID);
            buttonLayout.addRule(RelativeLayout.ALIGN_RIGHT, adViewID);
        }

        closeButton.setLayoutParams(buttonLayout);
        return closeButton;
    }


    // VISX CUSTOM METHODS ---------------------------------------------------------------------

    @JavascriptInterface
    public void visxSetPlacementDimension(String adWidth, String adHeight,String containerWidth ,String containerHeight)
    {
        Log.i("--->","JavaScriptBridge visxSetPlacementDimension()");

        // Null arguments are reported to the creative before parsing; non-numeric strings still
        // make Integer.parseInt throw NumberFormatException.
        if( adWidth == null || adHeight == null || containerWidth == null || containerHeight == null){
            Log.e("--->","visxSetPlacementDimension - Some or all of the parameters have null value");
            adManager.adView.fireErrorEvent("Some parameter data is null", "visxSetPlacementDimension");
            return;
        }

        adManager.adWidth = Integer.parseInt(adWidth);
        adManager.adHeight = Integer.parseInt(adHeight);
        adManager.containerHeight = Integer.parseInt(containerHeight);
        adManager.containerWidth = Integer.parseInt(containerWidth);

        // The ad view is moved back to y 0 before the layout is recalculated.
        if(adManager.adView != null) {
            adManager.adView.setY(0);
        }

        adManager.adView.fireSuccessEvent("visxSetPlacementDimension");
        // The success event is fired before updateLayout(false, false) applies the new sizes.
        adManager.updateLayout(false,false);
    }

    @JavascriptInterface
    public void visxGetPlacementDimension()
    {
        Log.i("--->","JavaScriptBridge visxGetPlacementDimension()");
    }

    @JavascriptInterface
    public void visxSetPlacementEffect(String placementType , String adWidth, String adHeight, String containerWidth, String containerHeight)
    {
        // Only universal ads react; for any other ad the call returns without an event.
        if(!adManager.isUniversalAd()){
            return;
        }
        Log.i("--->","JavaScriptBridge visxSetPlacementEffect(): " + placementType
        + " webviewWidth: " + adWidth + " webviewHeight: " + adHeight +
        " viewportWidth: " + containerWidth + " viewportHeight: " + containerHeight);
        // The effect script for placementType is injected first, before any argument is validated.
        adManager.adView.injectJs(adManager.adView.createEffectJs(placementType));
        if( placementType == null || adWidth == null || adHeight == null || containerWidth == null || containerHeight == null){
            Log.e("--->","visxSetPlacementEffect - Some or all of the parameters have null value");
            adManager.adView.fireErrorEvent("Some parameter data is null", "visxSetPlacementEffect");
            return;
        }

        adManager.containerHeight = Integer.parseInt(containerHeight);
        adManager.containerWidth = Integer.parseInt(containerWidth);
        adManager.setPlacementType(placementType);
        // understitial uses the ad's own height, and understitial-mini uses the container height
        // as the ad height. Any other type is laid out with updateLayout(false, true) and reset to
        // y 0, without showUniversalAd.
        if (placementType.equals("understitial"))
        {
            adManager.adWidth = Integer.parseInt(adWidth);
            adManager.adHeight = Integer.parseInt(adHeight);
            adManager.updateLayout(true,false);
            adManager.showUniversalAd();

        }
        else if (placementType.equals("understitial-mini"))
        {
            adManager.adWidth = Integer.valueOf(adWidth);
            adManager.adHeight = Integer.valueOf(containerHeight);
            adManager.updateLayout(true,false);
            adManager.showUniversalAd();

        }
        else {
            adManager.adWidth = Integer.valueOf(adWidth);
            adManager.adHeight = Integer.valueOf(adHeight);
            adManager.containerWidth = Integer.parseInt(containerWidth);
            adManager.containerHeight = Integer.parseInt(containerHeight);
            adManager.updateLayout(false,true);
            if(adManager.adView != null) {
                adManager.adView.setY(0);
            }
        }
        adManager.adView.fireSuccessEvent("visxSetPlacementEffect");
    }

    @JavascriptInterface
    public void visxGetPlacementEffect()
    {
        Log.i("--->","JavaScriptBridge visxGetPlacementEffect()");
    }

    @JavascriptInterface
    public void visxClosePlacement()
    {
        Log.i("--->","JavaScriptBridge visxClosePlacement()");
        // Closes the whole placement; close() reaches this for ads in DEFAULT state.
        adManager.closePlacement();
    }

    @JavascriptInterface
    public void visxClearPlacement()
    {
        Log.i("--->","JavaScriptBridge visxClearPlacement()");
        // The stored ad size is zeroed before clearAd runs.
        adManager.adHeight = 0;
        adManager.adWidth = 0;
        adManager.clearAd();
    }

    @JavascriptInterface
    public void visxRefreshPlacement()
    {
        Log.i("--->","JavaScriptBridge visxRefreshPlacement()");
        // Refreshing falls back to a banner at the publisher-supplied size before a new ad is
        // loaded.
        adManager.setPlacementType("banner");
        adManager.adWidth = adManager.publisherWidth;
        adManager.adHeight = adManager.publisherHeight;
        adManager.loadAd();
    }

    @JavascriptInterface
    public void visxVideoWasUnmuted() {
        if (adManager.audioFocusHandler != null) {
            // API 26 and later need an AudioFocusRequest, which is kept in the handler's
            // focusRequest field. Older releases use the stream-based request with a null
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adManager.audioFocusHandler.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                adManager.audioFocusHandler.getAudioManager().requestAudioFocus(adManager.audioFocusHandler.focusRequest);
            } else {
                adManager.audioFocusHandler.getAudioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    @JavascriptInterface
    public void visxVideoWasMuted(){
        if (adManager.audioFocusHandler != null) {
            // Muting, cancelling and finishing all give up audio focus the same way, and each
            // skips the call when no handler exists.
            adManager.audioFocusHandler.releaseFocus();
        }
    }

    @JavascriptInterface
    public void visxVideoWasCanceled(){
        if (adManager.audioFocusHandler != null) {
            adManager.audioFocusHandler.releaseFocus();
        }
    }

    @JavascriptInterface
    public void visxVideoFinished(){
        if (adManager.audioFocusHandler != null) {
            adManager.audioFocusHandler.releaseFocus();
        }
    }


}
