/*
 * Runs the visible step. In the background, JsonUtils.isSameHierarchy checks the hierarchy against
 * the holder's last one; when the check is true the task returns null. Otherwise it stores the
 * hierarchy as the last one and returns its string. On the main thread, a non-empty string marks
 * each matching session's publisher visible and passes the string on under setNativeViewHierarchy.
 */
package com.iab.omid.library.yoc.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.internal.OmidBridge;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.util.JsonUtils;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class VisibleTask extends SessionWalkingTask {

    public VisibleTask(HierarchyHolder dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder, sessionIds, sessionData, startTime);
    }

    public String process(Object... params) {
        if (JsonUtils.isSameHierarchy(hierarchy, hierarchyHolder.getLastHierarchy())) {
            return null;
        }
        hierarchyHolder.setLastHierarchy(hierarchy);

        return hierarchy.toString();
    }

    @Override
    public void publishResult(String result) {

        // String result is passed as null when there is duplicate view hierarchy.
        if (!TextUtils.isEmpty(result)) {
            AdSessionRegistry registry = AdSessionRegistry.instance;

            if (registry != null) {
                for (ActiveAdSession session : Collections.unmodifiableCollection(registry.allAdSessions)) {
                    if (sessionIds.contains(session.adSessionId)) {
                        AdSessionStatePublisher publisher = session.statePublisher;

                        // Sessions started after this walk began are skipped; for example, a walk
                        // started at 500 against a session started at 600 leaves that session
                        // unchanged. Unlike NotVisibleTask, the state is set even if it is already
                        // visible.
                        if (startTime >= publisher.sessionStartTime) {
                            publisher.adState = AdSessionStatePublisher.AdState.AD_STATE_VISIBLE;
                            OmidBridge.instance.callMethod(publisher.getWebView(), "setNativeViewHierarchy", new Object[]{result});
                        }
                    }
                }
            }
        }
        // Runs for null results too, so a skipped payload still lets the queue advance.
        super.publishResult(result);
    }

    @Override
    public void onPostExecute(String s) {
        publishResult(s);
    }

    @Override
    public String doInBackground(Object... params) {
        return process(params);
    }
}
