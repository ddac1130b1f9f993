/*
 * Pairs loaded events with a stale flag stored as given.
 */
package com.wellevia.global.core.bean.pgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PgsEventLoadResult {

    private final boolean stale;
    private final List<PgsEventInfo> events;

    public PgsEventLoadResult(boolean stale, List<PgsEventInfo> events) {
        this.stale = stale;
        // Null becomes an empty list; otherwise a read-only copy is kept, so the caller's later
        // edits do not appear here.
        this.events = events == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(events));
    }

    public List<PgsEventInfo> getEvents() {
        return events;
    }

    public boolean isStale() {
        return stale;
    }
}
