/*
 * Publishes SMS-completion events through the shared static Instance. Callers register
 * ISmsCompleted listeners with addCompletedListener, and OnCompleting hands each event to every
 * registered listener's DoEvent.
 */
package com.wellevex.bokexia.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class SmsCompleteManager {
    public static SmsCompleteManager Instance = new SmsCompleteManager();
    /**
     * Created lazily by the first addCompletedListener, so it is null until then and OnCompleting
     * does nothing before any registration.
     */
    private Collection completedlisteners;
    @SuppressWarnings("rawtypes")
    private Collection itemCompletedlisteners;

    @SuppressWarnings({"unused", "rawtypes"})
    private void notifyListeners(SMSCompletedEventArgs event) {
        // Listeners run in HashSet order, which is not their order of registration.
        // A copy is iterated, so a listener may remove itself in DoEvent.
        Iterator iter = new ArrayList(completedlisteners).iterator();
        while (iter.hasNext()) {
            ISmsCompleted listener = (ISmsCompleted) iter.next();
            listener.DoEvent(event);
        }
    }

    @SuppressWarnings("unchecked")
    public void addCompletedListener(ISmsCompleted listener) {

        if (completedlisteners == null)
            completedlisteners = new HashSet();
        // Because the collection is a HashSet, adding the same listener twice keeps one entry, and
        // that listener is notified once per event.
        completedlisteners.add(listener);
    }

    @SuppressWarnings("unused")
    public void removeListener(ISmsCompleted listener) {

        if (completedlisteners != null) {
            completedlisteners.remove(listener);
        }
    }

    public void OnCompleting(SMSCompletedEventArgs event) {
        if (completedlisteners != null) {
            notifyListeners(event);
        }
    }
}
