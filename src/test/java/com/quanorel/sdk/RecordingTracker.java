/*
 * An ActionTracker that keeps, in call order, one entry per callback made by the manager, with its
 * message or failure reason attached, so tests can count or match calls by text.
 */
package com.quanorel.sdk;

import com.quanorel.sdk.view.category.ActionTracker;

import java.util.ArrayList;
import java.util.List;

/** Test helper: records each ActionTracker call as "name: detail". */
public class RecordingTracker implements ActionTracker {
    /**
     * Tests count exact entries, such as "onAdLoadingStarted", so the wording in each add call is
     * part of what they match.
     */
    public final List<String> calls = new ArrayList<>();

    @Override public void onAdRequestStarted(VisxAdManager adManager) { calls.add("onAdRequestStarted"); }
    @Override public void onAdResponseReceived(VisxAdManager adManager, String message) { calls.add("onAdResponseReceived: " + message); }
    @Override public void onAdLoadingStarted(VisxAdManager adManager) { calls.add("onAdLoadingStarted"); }
    @Override public void onAdLoadingFinished(VisxAdManager adManager, String message) { calls.add("onAdLoadingFinished: " + message); }
    @Override public void onAdLoadingFailed(VisxAdManager adManager, String reason, boolean fatal) { calls.add("onAdLoadingFailed: " + reason + " fatal=" + fatal); }
    @Override public void onAdClicked() { calls.add("onAdClicked"); }
    @Override public void onAdLeftApplication() { calls.add("onAdLeftApplication"); }
}
