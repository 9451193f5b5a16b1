/*
 * Shows an existing ad container full screen over a translucent dark backdrop, then returns it to
 * the parent it came from when closed. createIntent puts the ad unit id into the launch intent,
 * and onCreate uses that id to take the container out of VisxAdManager.expandMap, so a map entry
 * is consumed when shown. The old parent is kept in parentView. The callback set on the container
 * and the back key both use it to re-add the container before the activity finishes.
 */
package com.quanorel.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.VisxAdViewContainer;

public class VisxExpandAdModalActivity extends Activity {

    public VisxAdViewContainer adContainer;
    public RelativeLayout wrapperLayout;
    public ViewGroup parentView;

    public static Intent createIntent(@NonNull Context context, @NonNull String adUnitId) {
        Intent intent = new Intent(context, VisxExpandAdModalActivity.class);
        intent.putExtra("ad_unit_id_key", adUnitId);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public VisxAdViewContainer.ModalViewCallback modalCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String adUnitId = this.getIntent().getExtras().getString("ad_unit_id_key");

        // finish() only schedules the close, so onCreate still runs the window setup and map
        // lookup below.
        if (adUnitId == null) {
            Log.d("VISX_SDK", "VisxExpandAdModalActivity onCreate failed. AdUnitId is null");
            this.finish();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Empties the wrapper first so the container has no parent, because addView would reject a
        // child that still has one. Only then is the container put back into its original parent.
        modalCallback = () -> {

            if (wrapperLayout != null) {
                wrapperLayout.removeAllViews();
            }

            if (parentView != null && adContainer != null) {
                parentView.addView(adContainer);
            }

            VisxExpandAdModalActivity.this.finish();
        };

        adContainer = VisxAdManager.expandMap.remove(adUnitId);
        if (adContainer != null) {

            adContainer.setModalViewCallback(modalCallback);

            wrapperLayout = new RelativeLayout(this);
            // A view can have only one parent, so the container is detached here before it goes
            // into the wrapper. The parent is remembered so it can be restored later.
            if(adContainer.getParent() != null) {
                parentView = (ViewGroup) adContainer.getParent();
                ((ViewGroup)(adContainer.getParent())).removeView(adContainer);
            }
            wrapperLayout.addView(adContainer);
            wrapperLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // Black at alpha 0x33, about 20 percent opacity, so the screen behind shows through
            // dimly.
            wrapperLayout.setBackgroundColor(Color.parseColor("#33000000"));


            setContentView(wrapperLayout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (wrapperLayout != null) {
            wrapperLayout.removeAllViews();
        }

        // The container is restored only if it had a parent when the modal opened. Otherwise it is
        // just dropped from the wrapper.
        if (parentView != null && adContainer != null) {
            parentView.addView(adContainer);
        }

        VisxExpandAdModalActivity.this.finish();
    }
}
