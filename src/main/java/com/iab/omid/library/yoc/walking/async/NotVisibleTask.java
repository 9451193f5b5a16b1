/*
 * Runs the not-visible step for sessions. In the background it only turns the hierarchy into a
 * string. On the main thread, publishResult(String) walks the registry's sessions whose id is in
 * sessionIds. Each publisher whose session started at or before this walk and that is not already
 * not visible is marked so, and the string is passed on under setNativeViewHierarchy.
 */
package com.iab.omid.library.yoc.walking.async;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.internal.OmidBridge;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class NotVisibleTask extends SessionWalkingTask {

    public NotVisibleTask(HierarchyHolder dataHolder, HashSet<String> sessionIds, JSONObject sessionData, long startTime) {
        super(dataHolder, sessionIds, sessionData, startTime);
    }

    public String process(Object... params) {
        return hierarchy.toString();
    }

    @Override
    public void publishResult(String result) {
        AdSessionRegistry registry = AdSessionRegistry.instance;

        if (registry != null) {
            // Only sessions listed when the task was built are touched; a null registry skips the
            // loop entirely.
            for (ActiveAdSession session : Collections.unmodifiableCollection(registry.allAdSessions)) {
                if (sessionIds.contains(session.adSessionId)) {
                    AdSessionStatePublisher publisher = session.statePublisher;

                    // marks the session as not visible once and publishes the view hierarchy
                    if (startTime >= publisher.sessionStartTime && publisher.adState != AdSessionStatePublisher.AdState.AD_STATE_NOTVISIBLE) {
                        publisher.adState = AdSessionStatePublisher.AdState.AD_STATE_NOTVISIBLE;
                        OmidBridge.instance.callMethod(publisher.getWebView(), "setNativeViewHierarchy", new Object[]{result});
                    }
                }
            }
        }
        // Runs even when no session matched, so the listening queue can start its next task.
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
