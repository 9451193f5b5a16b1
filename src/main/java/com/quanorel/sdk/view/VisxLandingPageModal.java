/*
 * Opens a URL full screen in an in-app WebView, with a progress bar and a bottom toolbar of back,
 * forward, reload and close buttons. start and createIntent pass the URL as an intent extra.
 * onCreate builds the layout, loads the URL and then calls initBrowserControls, which must run
 * after rootLayout and webView exist because the toolbar uses both. setupImageButton sizes each
 * button and adds a touch highlight that depends on canNavigate. It loads each icon from a bundled
 * density-specific PNG or, failing that, from a drawable resource of the same name.
 */
package com.quanorel.sdk.view;

import ad.landing.LandingChromeClient;
import ad.landing.LandingWebViewClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanorel.sdk.adview.BrowserControlBackground;
import com.quanorel.sdk.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class VisxLandingPageModal extends Activity {

    public ProgressBarView progressBar;
    public RelativeLayout rootLayout;
    public WebView webView;

    public static void start(@NonNull Context context, @NonNull String urlString) {
        // Any exception from building or starting the intent is logged rather than thrown to the
        // caller.
        try {
            context.startActivity(createIntent(context, urlString));
        } catch (Exception e) {
            Log.d("VISX_SDK", "VisxLandingPageModal start failed. ", e);
        }
    }

    public static Intent createIntent(@NonNull Context context, @NonNull String urlString) {
        Intent intent = new Intent(context, VisxLandingPageModal.class);
        intent.putExtra("url_key", urlString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The horizontal style attribute makes this a flat bar instead of a spinner.
        progressBar = new ProgressBarView(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These parameters replace the bottom-aligned ones that the ProgressBarView constructor
        // set.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP);

        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.VISIBLE);

        rootLayout = new RelativeLayout(this);

        webView = new WebView(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new LandingChromeClient(this));
        String url = "";
        // Each step of the chain is checked, so a missing intent, extras bundle or URL leads to
        // finishing instead of a null dereference.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("url_key") != null) {
            url = getIntent().getExtras().getString("url_key");
        } else {
            // finish() does not end onCreate, so the empty url is still loaded and the layout is
            // still built.
            this.finish();
            Log.w("VISX_SDK", "Landing page cannot be opened, URL value is null");
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new LandingWebViewClient(this));

        rootLayout.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The bar is added after the WebView, so it is drawn on top of it.
        rootLayout.addView(progressBar);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        initBrowserControls();
    }

    public void initBrowserControls() {
        Log.i("--->", "LandingPageView initBrowserControls()");
        rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout bottomLayout = new LinearLayout(this);
        // A random start id is increased until no view in the window uses it. For example, if 1234
        // is taken, 1235 is tried next. The result may be negative.
        int browserControlId = new Random().nextInt();
        while (findViewById(browserControlId) != null) browserControlId++;
        Log.i("--->", "LandingPageActivity Modal getAvailableId(): " + browserControlId);

        bottomLayout.setId(browserControlId);

        BrowserControlBackground browserControlBackground = new BrowserControlBackground();
        // Sets overlayHeight to 1 dp in pixels: density 2.0 gives 2, and density 1.5 gives 1 after
        // the cast truncates.
        browserControlBackground.overlayHeight = (int) (1.0f * this.getResources().getDisplayMetrics().density);

        bottomLayout.setBackground(browserControlBackground);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams relativeLayouParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayouParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The toolbar is added to rootLayout last, so it is drawn over the bottom of the WebView.
        bottomLayout.setLayoutParams(relativeLayouParams);


        // canNavigate only decides whether a press is highlighted. The click listeners below call
        // the WebView either way.
        ImageButton backButton = new NavigationButton(this) {
            @Override
            public boolean canNavigate() {
                return webView.canGoBack();
            }
        };
        ImageButton forwardButton = new NavigationButton(this) {
            @Override
            public boolean canNavigate() {
                return webView.canGoForward();
            }
        };
        ImageButton reloadButton = new NavigationButton(this) {
            @Override
            public boolean canNavigate() {
                return true;
            }
        };
        ImageButton closeButton = new NavigationButton(this) {
            @Override
            public boolean canNavigate() {
                return true;
            }
        };
        /**
         * Set up the listeners for the buttons
         */
        backButton.setOnClickListener(v -> webView.goBack());
        forwardButton.setOnClickListener(v -> webView.goForward());
        reloadButton.setOnClickListener(v -> webView.reload());
        closeButton.setOnClickListener(v -> VisxLandingPageModal.this.finish());

        /**
         * Set up the images for the buttons
         */
        setupImageButton(backButton, "ic_menu_back", this);
        setupImageButton(forwardButton, "ic_menu_forward", this);
        setupImageButton(reloadButton, "ic_menu_refresh", this);
        setupImageButton(closeButton, "ic_menu_close_clear_cancel", this);

        // In this order the buttons run left to right as back, forward, reload, close, each taking
        // an equal share through weight 1.
        bottomLayout.addView(backButton);
        bottomLayout.addView(forwardButton);
        bottomLayout.addView(reloadButton);
        bottomLayout.addView(closeButton);

        rootLayout.addView(bottomLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key closes the modal even when the WebView still has history. The views are
        // removed before finishing.
        rootLayout.removeAllViews();
        VisxLandingPageModal.this.finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupImageButton(ImageButton button, String imageName, Context context) {
        Log.i("--->", "LandingPageView setupImageButton()");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        final int IMAGE_HEIGHT = 32;
        // A 32 dp icon size in pixels: density 1.0 gives 32, 1.5 gives 48, and 2.0 gives 64.
        int buttonSize = (int) (IMAGE_HEIGHT * scale);
        button.setBackgroundColor(Color.TRANSPARENT);
        // Zero width with weight 1 lets the LinearLayout split the row evenly. The height is 40 dp
        // converted to pixels.
        LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(0, (int) (40.0f * scale));
        btnLayout.weight = 1;
        button.setLayoutParams(btnLayout);
        button.setOnTouchListener((v, event) -> {
            try {
                // Buttons that are not a NavigationButton throw here and are left untouched.
                NavigationButton imageButton = (NavigationButton) v;
                // A press is tinted only when the button can navigate. Returning false leaves the
                // event for click handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN && imageButton.canNavigate()) {
                    v.setBackgroundColor(0x22000000);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (ClassCastException e) {
                // ignore
            }
            return false;
        });

        // Pick the image density variant from the scaled button size
        String imageSuffix = null;
        // Density 1.0 gives a size of 32 and picks _mdpi, 1.5 gives 48 and picks _hdpi, and 2.0
        // gives 64 and picks _xhdpi.
        if (buttonSize <= 32) {
            imageSuffix = "_mdpi.png";
        } else if (buttonSize <= 48) {
            imageSuffix = "_hdpi.png";
        } else {
            imageSuffix = "_xhdpi.png";
        }
        Resources res = context.getResources();
        String packageName = context.getPackageName();
// Make sure a filename was specified
        if (imageName == null || imageName.length() <= 0) {
            // This is thrown only after the layout and touch listener have already been applied to
            // the button.
            throw new IllegalArgumentException("No filename specified");
        }
// Load the bundled image, falling back to the drawable resource
        Bitmap bitmap = null;
        // Looks up a name such as ic_menu_back_hdpi.png on the class path through ResourceLoader's
        // class loader.
        InputStream is = ResourceLoader.class.getClassLoader().getResourceAsStream(imageName + imageSuffix);
        if (is == null) {
            // Falls back to the bare name as a drawable in the app's package. getIdentifier
            // returns 0 when no such resource exists.
            bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(imageName, "drawable", packageName));
        } else {
            bitmap = BitmapFactory.decodeStream(is);
            try {
                // The bitmap is already decoded by now, so a failure to close the stream is
                // ignored.
                is.close();
            } catch (IOException ignored) {
            }
        }
        button.setImageBitmap(bitmap);
    }

    /**
     * Base for toolbar buttons. Each subclass reports through canNavigate whether a press should
     * be highlighted.
     */
    public abstract static class NavigationButton extends ImageButton {
        public NavigationButton(Context context) {
            super(context);
        }

        public abstract boolean canNavigate();
    }
}
