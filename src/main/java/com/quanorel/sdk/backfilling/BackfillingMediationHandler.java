/*
 * Runs backfilling mediation. The constructor parses a JSON response into a list of mediation
 * entries and keeps only those whose adapter class can be found and instantiated. It then starts
 * loading the first entry right away. Adapters are built by reflection from packageName and
 * className, and all of them share one VISXMediationEventListener that forwards their events to
 * the container and trackers. currentAdapterIndex picks the validated entry to load next, and
 * initNextMediationAdapter advances it. destroy and showInterstitial act on whichever adapter was
 * loaded last, and failures are reported through the InternalActionTrackerImpl rather than thrown.
 */
package com.quanorel.sdk.backfilling;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanorel.sdk.InternalActionTrackerImpl;
import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adapter.VisxMediationAdapter;
import com.quanorel.sdk.adapter.model.BackfillingResponse;
import com.quanorel.sdk.adapter.model.Mediation;
import com.quanorel.sdk.adapter.model.Parameter;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.mediation.VISXMediationEventListener;
import com.quanorel.sdk.view.category.AdActionTracker;

import java.util.ArrayList;
import java.util.List;

public class BackfillingMediationHandler {
    public VisxAdManager adManager;
    /**
     * Holds only validated entries, in response order; loadNextAdapter indexes into this list, not
     * into the raw response.
     */
    public List<Mediation> mediations = new ArrayList();
    public VISXMediationEventListener eventListener;
    /**
     * Null until loadNextAdapter creates an adapter, and null again after destroy.
     */
    public VisxMediationAdapter currentAdapter = null;
    // Position in the mediation list of the adapter to load
    public int currentAdapterIndex = 0;
    public String responseJson;
    public InternalActionTrackerImpl actionTracker;


    public BackfillingMediationHandler( String mediation, Context context, VisxAdViewContainer visxAdViewContainer, VisxAdManager adManager, InternalActionTrackerImpl actionTracker, AdActionTracker adActionTracker){
        this.responseJson = mediation;
        this.adManager = adManager;
        this.actionTracker = actionTracker;

        // One listener is built here and reused for every adapter this handler loads.
        this.eventListener = new VISXMediationEventListener(visxAdViewContainer, actionTracker, adActionTracker, adManager);
        // Parsing runs inside the constructor, so constructing the handler already starts loading
        // the first adapter.
        parseResponse(context);
    }

    /**
     * Steps to the following entry, e.g. from index 0 to 1 after the first adapter fails; past the
     * last entry, loadNextAdapter resets the index to 0 and loads nothing.
     */
    public void initNextMediationAdapter(Context context){
        currentAdapterIndex += 1;
        loadNextAdapter(context);
    }

    /**
     * A second call has no further effect, because currentAdapter is cleared after the first
     * destroy.
     */
    public void destroy() {
        if (currentAdapter != null) {
            currentAdapter.destroy();
            currentAdapter = null;
        }
    }

    /**
     * Does nothing when no adapter has been loaded or after destroy.
     */
    public void showInterstitial() {
        if (currentAdapter != null) {
            currentAdapter.show();
        }
    }

    /**
     * Any exception during parsing or validation is logged and swallowed, and loadNextAdapter
     * still runs; with no validated entries it only resets the index.
     */
    public final void parseResponse(Context context) {
        try {
            BackfillingResponse response = BackfillingResponseParser.fromJson(responseJson);
            // A response without a "mediation" array, or with an empty one, leaves mediations
            // empty.
            if (response.mediation != null) {
                validateMediations(response.mediation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VISX_SDK", "BackfillingResponse parsing issue: ", e);
        }
        loadNextAdapter(context);
    }

    /**
     * Each failing entry reports its own loading failure, so one bad entry among valid ones still
     * calls onAdLoadingFailed while the rest are kept.
     */
    public final void validateMediations(List<Mediation> mediationList) {
        for (int i = 0; i < mediationList.size(); i++) {
            Mediation mediation = mediationList.get(i);
            if (mediation != null) {
                String className = buildClassName(mediation.packageName, mediation.className);
                boolean result = false;
                try {
                    // Looks the class up without initializing it; newInstance then initializes it
                    // and needs an accessible no-argument constructor.
                    Class<?> recreatedClass = Class.forName(className, false, BackfillingMediationHandler.class.getClassLoader());
                    // A found class that does not implement VisxMediationAdapter skips
                    // instantiation but is still kept; loadNextAdapter reports it when that entry
                    // is reached.
                    if (VisxMediationAdapter.class.isAssignableFrom(recreatedClass)) {
                        // The instance is discarded; it is created only so that instantiation and
                        // access errors surface during validation.
                        recreatedClass.newInstance();
                    }
                    result = true;
                } catch (InstantiationException e) {
                    result = false;
                    actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : wrong instantiation.", true);
                } catch (IllegalAccessException e) {
                    result = false;
                    actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : illegal access.", true);
                } catch (ClassNotFoundException e) {
                    result = false;
                    actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : provided class not found.", true);
                }
                if (result){
                    mediations.add(mediation);
                }else {
                    Log.w("VISX_SDK", "Class for className " + mediation.className + " not found");
                }

            } else {
                Log.w("VISX_SDK", "Mediation Adapter in Mediation List on position " + i + " is NULL");
            }
        }
    }

    /**
     * Joins package and class with a dot, e.g. "a.b" and "C" give "a.b.C"; if either part is null
     * or empty, it logs and returns an empty string, which callers still pass to Class.forName.
     */
    public final String buildClassName(String classPackage, String className) {
        String fullClassName = "";
        if (!TextUtils.isEmpty(classPackage) && !TextUtils.isEmpty(className)) {
            fullClassName = classPackage + "." + className;
        } else {
            Log.w("VISX_SDK", "Class package and/or className null or empty" + " | classPackage value: " + classPackage + " className value: " + className);
        }
        return fullClassName;
    }

    public final void loadNextAdapter(Context context) {

        Mediation mediation = null;
        // Example: with two entries and index 2 the list is exhausted, so the index returns to 0
        // and no adapter loads.
        if (mediations.size() > currentAdapterIndex) {
            mediation = mediations.get(currentAdapterIndex);
        } else {
            currentAdapterIndex = 0;
        }
        if (mediation != null) {
            try {
                String className = buildClassName(mediation.packageName, mediation.className);
                Class<?> recreatedClass = Class.forName(className, false, BackfillingMediationHandler.class.getClassLoader());
                if (VisxMediationAdapter.class.isAssignableFrom(recreatedClass)) {
                    // Replaces currentAdapter, so showInterstitial and destroy act on this new
                    // adapter from now on.
                    this.currentAdapter = (VisxMediationAdapter) recreatedClass.newInstance();

                    // A mediation without a "parameter" object loads with no ad unit and sizes, as
                    // one whose parameter object lacks them.
                    Parameter parameter = mediation.parameter != null ? mediation.parameter : new Parameter(null, null);
                    this.currentAdapter.loadAd(parameter.adunit, context, eventListener, parameter.sizes);
                } else {
                    actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : adapter does not implements VisxMediationAdapter interface.", true);
                }
            } catch (InstantiationException e) {
                actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : wrong instantiation.", true);
            } catch (IllegalAccessException e) {
                actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : illegal access.", true);
            } catch (ClassNotFoundException e) {
                actionTracker.onAdLoadingFailed(adManager, "Backfilling failed : provided class not found.", true);
            }
        }
    }

}
