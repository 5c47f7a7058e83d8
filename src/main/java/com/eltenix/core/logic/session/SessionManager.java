/*
 * Tracks the current session across repeated start and end calls and keeps a queue of finished
 * ones. An open counter lets starts nest: only the end that brings the counter to zero closes the
 * session and moves it into closedSessions. The next start resumes that last closed session if the
 * gap since it ended is within the allowed pause, and adds the gap to its delay. Every other
 * queued session is then reported as a metric and removed.
 */
package com.eltenix.core.logic.session;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager implements Serializable{

    private static final long serialVersionUID = 3L;
    private CopyOnWriteArrayList<SessionData> closedSessions = new CopyOnWriteArrayList<>();
    private SessionData currentSession;
    private String userId;
    private String prevUserId;
    private int openSessions;


    public SessionManager() {
        resetOpenSessions();
    }

    public void startSession(int level) {
        if (closedSessions == null) closedSessions = new CopyOnWriteArrayList<>();
        CoreLog.d("ElteNix", "Session size: " + closedSessions.size() + " Opened: " + openSessions);

        if (closedSessions.size() > 0) {
            SessionData lastSession = closedSessions.get(closedSessions.size() - 1);
            long delay = DeviceUtils.getCurrentUnixTime() - lastSession.getEndTime();
            CoreLog.d("ElteNix", "Last session: " + lastSession.toString());

            NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();

            // Resume the last closed session if it was reopened within the allowed pause
            if (delay <= (networkStorage == null ? 20 : networkStorage.getSessionDelay())) {
                closedSessions.remove(closedSessions.size() - 1);
                currentSession = lastSession;
                currentSession.addDelay(delay);
                CoreLog.d("ElteNix", "Delay after: " + currentSession.getDelay());
            }
        }

        if (currentSession == null) {
            CoreLog.d("ElteNix", "Start new session on user " + userId);
            currentSession = new SessionData(level);
        } else {
            CoreLog.d("ElteNix", "Resume session on user "+ userId);
        }

        // Report the remaining closed sessions and drop them
        Iterator<SessionData> iterator = closedSessions.iterator();
        // Removal happens after the loop, through this list, because iterators of
        // CopyOnWriteArrayList do not support remove.
        ArrayList<SessionData> temp = new ArrayList<>();
        while (iterator.hasNext()) {
            SessionData sessionData = iterator.next();
            // Sessions with no positive active length are dropped without a metric.
            if (sessionData.getDuration() > 0) {
                SDKClient.getInstance().addMetric(sessionData.getEndLevel(), sessionData.toGameSessionMetric());
            }
            temp.add(sessionData);
        }

        closedSessions.removeAll(temp);

        // The counter grows on every start, even when a session is already current, so each start
        // needs a matching end.
        openSessions++;
    }

    public void endSession(int level) {

        CoreLog.d("ElteNix", "Current session: " + currentSession);

        if (currentSession != null) {
            CoreLog.d("ElteNix", "Opened sessions: " + openSessions);
            openSessions--;
            // Each end stamps the end time and level, even while nested starts keep the session
            // open.
            currentSession.endSession(level);
            // Only the end that matches the last open start frees the current slot; the session
            // can then be resumed or reported.
            if (openSessions == 0) {
                closedSessions.add(currentSession);
                currentSession = null;
            }
            CoreLog.d("ElteNix", "End session on user " + userId);
        }
    }

    public void resetOpenSessions() {
        openSessions = 0;
    }

    public SessionData getCurrentSession() {
        return currentSession;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public boolean hasOpenSessions() {
        return openSessions > 0;
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public String getUserId() {
        return userId;
    }
}
