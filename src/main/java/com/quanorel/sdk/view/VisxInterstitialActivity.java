/*
 * Displays an ad container full screen as an interstitial and disposes of it on close. The ad unit
 * id from createIntent picks the container and removes it from VisxAdManager.interstitialsMap. The
 * container then gets a callback that, like the back key, calls its onDestroy, empties the layout
 * and finishes. The container is not returned to any earlier parent.
 */
package com.quanorel.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.VisxAdViewContainer;

public class VisxInterstitialActivity extends Activity {
    public static Intent createIntent(@NonNull Context context, @NonNull String adUnitId) {
        Intent intent = new Intent(context, VisxInterstitialActivity.class);
        intent.putExtra("ad_unit_id_key", adUnitId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String adUnitId = this.getIntent().getExtras().getString("ad_unit_id_key");

        if (adUnitId == null) {
            Log.d("VISX_SDK", "VisxInterstitialActivity onCreate failed. AdUnitId is null");
            this.finish();

        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This callback is handed only to the container found in the map, in the same block that
        // creates rootLayout.
        modalCallback = () -> {
            if (adContainer != null) {
                adContainer.onDestroy();
            }

            rootLayout.removeAllViews();
            VisxInterstitialActivity.this.finish();
        };

        adContainer = VisxAdManager.interstitialsMap.remove(adUnitId);
        if (adContainer != null) {

            adContainer.setModalViewCallback(modalCallback);

            rootLayout = new RelativeLayout(this);
            // The container must have no parent at this point, since addView rejects a child that
            // is already attached elsewhere.
            rootLayout.addView(adContainer);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            setContentView(rootLayout);
        }
    }

    public VisxAdViewContainer adContainer;
    public VisxAdViewContainer.ModalViewCallback modalCallback;
    /**
     * Stays null when no container exists for the id, which is why onBackPressed checks it.
     */
    public RelativeLayout rootLayout = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key releases the container the same way the close callback does.
        if (adContainer != null) {
            adContainer.onDestroy();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        VisxInterstitialActivity.this.finish();
    }
}
