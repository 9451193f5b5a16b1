/*
 * Shared session registry reached through the static instance or getInstance(). addAdSession
 * appends to allAdSessions with no duplicate check, and hasActiveSessions() reports whether
 * adSessions, the started sessions, holds any session.
 */
package com.iab.omid.library.yoc.session;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;

import java.util.ArrayList;

public class AdSessionRegistry {
    public static AdSessionRegistry instance = new AdSessionRegistry();

    public final ArrayList<ActiveAdSession> allAdSessions = new ArrayList<>();
    public final ArrayList<ActiveAdSession> adSessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    public void addAdSession(final ActiveAdSession session) {
        allAdSessions.add(session);
    }

    public boolean hasActiveSessions() {
        return adSessions.size() > 0;
    }
}
