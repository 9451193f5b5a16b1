package com.quanorel.sdk;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper, set in robolectric.properties: Robolectric's WebView has no engine, which on a device
 * gives the WebView its frame; this lays WebViews out as any other view, so they get a size,
 * onSizeChanged calls and a visible rectangle, and new layout params lay them out again.
 */
@Implements(WebView.class)
public class LaidOutWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation
    @Override
    protected void setLayoutParams(ViewGroup.LayoutParams params) {
        reflector(ViewFrame.class, webView).setLayoutParams(params);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void setLayoutParams(ViewGroup.LayoutParams params);
    }
}
