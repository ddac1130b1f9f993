/*
 * Immutable snapshot of one achievement. The constructor stores all sixteen values once, and each
 * field is final with only a getter. Nothing is checked, so state, type and step counts are kept
 * exactly as passed.
 */
package com.wellevia.global.core.bean.pgs;

public class PgsAchievementInfo {

    /**
     * Values meant for state; the constructor does not check the int against them, so any number
     * is stored.
     */
    public static final int STATE_HIDDEN   = 2;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_UNLOCKED = 0;

    /**
     * Values meant for type, likewise unchecked; getType() returns whatever was passed.
     */
    public static final int TYPE_INCREMENTAL = 1;
    public static final int TYPE_STANDARD    = 0;
    private final String achievementId;
    private final int type;
    private final int state;
    private final String name;
    private final String description;
    /**
     * Each image comes as a Uri and a Url string held separately, and neither is computed from the
     * other.
     */
    private final String unlockedImageUri;
    private final String unlockedImageUrl;
    private final String revealedImageUri;
    private final String revealedImageUrl;
    /**
     * Raw step counts that nothing clamps, so currentSteps may exceed totalSteps or be negative;
     * for example, 12 of 10 is stored as is.
     */
    private final int currentSteps;
    private final int totalSteps;
    /**
     * Display strings kept beside the raw counts; they are not derived from currentSteps or
     * totalSteps, so the two can disagree.
     */
    private final String formattedCurrentSteps;
    private final String formattedTotalSteps;
    private final long lastUpdatedTimestamp;
    private final long xpValue;
    private final String playerId;

    /**
     * Arguments are positional and many adjacent ones share a type. Swapping two, such as
     * unlockedImageUri and unlockedImageUrl, compiles and silently stores wrong values.
     */
    public PgsAchievementInfo(
            String achievementId,
            int type,
            int state,
            String name,
            String description,
            String unlockedImageUri,
            String unlockedImageUrl,
            String revealedImageUri,
            String revealedImageUrl,
            int currentSteps,
            int totalSteps,
            String formattedCurrentSteps,
            String formattedTotalSteps,
            long lastUpdatedTimestamp,
            long xpValue,
            String playerId
    ) {
        this.achievementId = achievementId;
        this.type = type;
        this.state = state;
        this.name = name;
        this.description = description;
        this.unlockedImageUri = unlockedImageUri;
        this.unlockedImageUrl = unlockedImageUrl;
        this.revealedImageUri = revealedImageUri;
        this.revealedImageUrl = revealedImageUrl;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.formattedCurrentSteps = formattedCurrentSteps;
        this.formattedTotalSteps = formattedTotalSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.xpValue = xpValue;
        this.playerId = playerId;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedCurrentSteps() {
        return formattedCurrentSteps;
    }

    public String getFormattedTotalSteps() {
        return formattedTotalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getRevealedImageUri() {
        return revealedImageUri;
    }

    public String getRevealedImageUrl() {
        return revealedImageUrl;
    }

    public int getState() {
        return state;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getType() {
        return type;
    }

    public String getUnlockedImageUri() {
        return unlockedImageUri;
    }

    public String getUnlockedImageUrl() {
        return unlockedImageUrl;
    }

    public long getXpValue() {
        return xpValue;
    }
}
