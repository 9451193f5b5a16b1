/*
 * Locks the hosting activity's orientation for the ad and restores it later. orientationProperty
 * and orientationLocked decide whether applyOrientation requests portrait, landscape or the
 * current physical orientation. Before changing anything, it saves the activity's requested
 * orientation once, with -999 meaning nothing is saved. restoreOrientation puts the saved value
 * back. adManager.context must be an Activity, or the casts throw ClassCastException.
 */
package com.quanorel.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * The class that is responsible for storing necessary new orientation properties
 * and using them to control the adManager's screen orientation.
 */
public class OrientationPropertyHandler {
    /* The adManager whose activity orientation is controlled */
    public final VisxAdManager adManager;

    // String values that describe the screen orientation
    public String orientationProperty;

    // Required to store the previous screen orientation when we change it
    public int savedOrientation;

    // Take note if we have applied any changes to the screen orientation
    public boolean orientationApplied;

    // Take note if we have locked the screen orientation
    public boolean orientationLocked;

    /**
     * Default Constructor. Saves a reference to the adManager object and resets
     * the orientation properties.
     *
     * @param adManager the adManager that uses the orientation handler
     */
    public OrientationPropertyHandler(VisxAdManager adManager) {
        this.adManager = adManager;
        resetDefaults();
    }

    /**
     * Resets the orientation controller properties and stored values to their defaults.
     */
    public final void resetDefaults() {
        // With these defaults applyOrientation does nothing until the property or the lock
        // changes, and the next apply saves the orientation afresh.
        orientationProperty = "none";
        orientationLocked = true;
        savedOrientation = -999;
        orientationApplied = false;
    }

    /**
     * After the necessary orientation properties are stored, sets the orientation.
     */
    public void applyOrientation() {
        // don't mess with orientation if we are forbidden from messing with the orientation
        if (!orientationLocked || !orientationProperty.equals("none")) {
            // The adManager's context is the activity whose orientation is changed.
            Activity adActivity = (Activity) adManager.context;
            // Saved only on the first apply after a reset, so repeated calls keep the activity's
            // original request.
            if (savedOrientation == -999) {
                savedOrientation = adActivity.getRequestedOrientation();
            }

            if (orientationProperty.equals("portrait")) {
                adActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationProperty.equals("landscape")) {
                adActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // Any other property locks the screen as it is now. Rotation alone can't tell
                // portrait from landscape on naturally landscape devices, so the display size is
                // checked too.
                int currentOrientation = adActivity.getWindowManager().getDefaultDisplay().getRotation();

                DisplayMetrics dm = new DisplayMetrics();
                adActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                // standard is true when the device's natural orientation is portrait. For example,
                // a 1080x2340 phone at ROTATION_90 reports widthPixels 2340, so standard is true
                // and it locks to landscape. A 1920x1200 tablet at ROTATION_0 gives false and also
                // locks to landscape.
                boolean standard = (((currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180) &&
                        dm.heightPixels > dm.widthPixels) || ((
                        currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270) &&
                        dm.widthPixels > dm.heightPixels));

                switch (currentOrientation) {
                    case Surface.ROTATION_0:
                        adActivity.setRequestedOrientation(standard ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        adActivity.setRequestedOrientation(
                                standard ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        adActivity.setRequestedOrientation(
                                standard ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
                                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        adActivity.setRequestedOrientation(
                                standard ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    // Rotation values outside the four Surface constants fall back to portrait.
                    default:
                        adActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
        }
    }

    /**
     * Restores the orientation that the activity requested before it was changed.
     */
    public void restoreOrientation() {
        // The saved value is kept afterwards, so a later applyOrientation won't save again until
        // resetDefaults runs.
        if (savedOrientation != -999) {
            ((Activity) adManager.context).setRequestedOrientation(savedOrientation);
        }
    }
}
