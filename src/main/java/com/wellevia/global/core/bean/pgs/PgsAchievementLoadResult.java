/*
 * Pairs loaded achievements with a stale flag stored as given.
 */
package com.wellevia.global.core.bean.pgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PgsAchievementLoadResult {

    private final boolean stale;
    private final List<PgsAchievementInfo> achievements;

    public PgsAchievementLoadResult(boolean stale, List<PgsAchievementInfo> achievements) {
        this.stale = stale;
        // A null list becomes an empty list; otherwise the elements are copied and wrapped
        // read-only, so the caller's later edits do not show here and add() on the result throws.
        this.achievements = achievements == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(achievements));
    }

    public List<PgsAchievementInfo> getAchievements() {
        return achievements;
    }

    public boolean isStale() {
        return stale;
    }
}
