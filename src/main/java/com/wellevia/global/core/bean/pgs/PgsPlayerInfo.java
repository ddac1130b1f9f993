/*
 * Immutable profile of one player, covering identity, display name, icon, hi-res and banner
 * images, two timestamps, and three nested groups for level, relationship and current-player data.
 * The outer constructor stores eighteen arguments as passed, and each nested static class is
 * likewise built once through its constructor, with only final fields and getters. Nothing is
 * validated or derived, so flags, timestamps and code ints hold whatever the caller supplied.
 */
package com.wellevia.global.core.bean.pgs;

public class PgsPlayerInfo {

    /**
     * Sentinels and codes meant for the fields below. This class never compares against them, so
     * whoever builds an instance decides when, for example, TIMESTAMP_UNKNOWN is stored instead of
     * a real time.
     */
    public static final long CURRENT_XP_UNKNOWN = -1L;
    /**
     * Codes intended for CurrentPlayerInfo's friendsListVisibilityStatus.
     */
    public static final int  FRIENDS_LIST_VISIBILITY_FEATURE_UNAVAILABLE = 3;
    public static final int  FRIENDS_LIST_VISIBILITY_REQUEST_REQUIRED = 2;
    public static final int  FRIENDS_LIST_VISIBILITY_UNKNOWN = 0;
    public static final int  FRIENDS_LIST_VISIBILITY_VISIBLE = 1;
    /**
     * Codes intended for RelationshipInfo's friendStatus, which accepts any int.
     */
    public static final int  FRIEND_STATUS_FRIEND = 4;
    public static final int  FRIEND_STATUS_NO_RELATIONSHIP = 0;
    public static final int  FRIEND_STATUS_UNKNOWN = -1;
    public static final long TIMESTAMP_UNKNOWN = -1L;
    private final String playerId;
    private final String displayName;
    private final String title;
    /**
     * Flags are stored separately from the image strings, so hasIconImage can be true while
     * iconImageUri is null, or the reverse; check both before loading an image.
     */
    private final boolean hasIconImage;
    private final String iconImageUri;
    private final String iconImageUrl;
    private final boolean hasHiResImage;
    private final String hiResImageUri;
    private final String hiResImageUrl;
    /**
     * Stored as given with no unit conversion or check against the sentinels.
     */
    private final long retrievedTimestamp;
    private final long lastPlayedWithTimestamp;
    private final String bannerImageLandscapeUri;
    private final String bannerImageLandscapeUrl;
    private final String bannerImagePortraitUri;
    private final String bannerImagePortraitUrl;
    /**
     * Nested groups are kept by reference and may be null, since the constructor does not check
     * them. Because they have only final fields, one instance can be shared by several players
     * without its values changing.
     */
    private final LevelInfo levelInfo;
    private final RelationshipInfo relationshipInfo;
    private final CurrentPlayerInfo currentPlayerInfo;

    /**
     * Arguments are positional, with long runs of String parameters, so their order must follow
     * this list exactly; a swap of two URIs compiles and goes unnoticed.
     */
    public PgsPlayerInfo(
            String playerId,
            String displayName,
            String title,
            boolean hasIconImage,
            String iconImageUri,
            String iconImageUrl,
            boolean hasHiResImage,
            String hiResImageUri,
            String hiResImageUrl,
            long retrievedTimestamp,
            long lastPlayedWithTimestamp,
            String bannerImageLandscapeUri,
            String bannerImageLandscapeUrl,
            String bannerImagePortraitUri,
            String bannerImagePortraitUrl,
            LevelInfo levelInfo,
            RelationshipInfo relationshipInfo,
            CurrentPlayerInfo currentPlayerInfo
    ) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.title = title;
        this.hasIconImage = hasIconImage;
        this.iconImageUri = iconImageUri;
        this.iconImageUrl = iconImageUrl;
        this.hasHiResImage = hasHiResImage;
        this.hiResImageUri = hiResImageUri;
        this.hiResImageUrl = hiResImageUrl;
        this.retrievedTimestamp = retrievedTimestamp;
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
        this.bannerImageLandscapeUri = bannerImageLandscapeUri;
        this.bannerImageLandscapeUrl = bannerImageLandscapeUrl;
        this.bannerImagePortraitUri = bannerImagePortraitUri;
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
        this.levelInfo = levelInfo;
        this.relationshipInfo = relationshipInfo;
        this.currentPlayerInfo = currentPlayerInfo;
    }

    public String getBannerImageLandscapeUri() {
        return bannerImageLandscapeUri;
    }

    public String getBannerImageLandscapeUrl() {
        return bannerImageLandscapeUrl;
    }

    public String getBannerImagePortraitUri() {
        return bannerImagePortraitUri;
    }

    public String getBannerImagePortraitUrl() {
        return bannerImagePortraitUrl;
    }

    public CurrentPlayerInfo getCurrentPlayerInfo() {
        return currentPlayerInfo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHiResImageUri() {
        return hiResImageUri;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    public String getIconImageUri() {
        return iconImageUri;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public String getPlayerId() {
        return playerId;
    }

    public RelationshipInfo getRelationshipInfo() {
        return relationshipInfo;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasHiResImage() {
        return hasHiResImage;
    }

    public boolean hasIconImage() {
        return hasIconImage;
    }

    /**
     * Static, so it can be built before the PgsPlayerInfo whose constructor takes it as an
     * argument.
     */
    public static class CurrentPlayerInfo {

        private final int friendsListVisibilityStatus;

        public CurrentPlayerInfo(int friendsListVisibilityStatus) {
            this.friendsListVisibilityStatus = friendsListVisibilityStatus;
        }

        public int getFriendsListVisibilityStatus() {
            return friendsListVisibilityStatus;
        }
    }

    /**
     * One level's number and XP bounds; the constructor does not require minXp <= maxXp or a
     * positive level number.
     */
    public static class Level {

        private final int levelNumber;
        private final long minXp;
        private final long maxXp;

        public Level(int levelNumber, long minXp, long maxXp) {
            this.levelNumber = levelNumber;
            this.minXp = minXp;
            this.maxXp = maxXp;
        }

        public int getLevelNumber() {
            return levelNumber;
        }

        public long getMaxXp() {
            return maxXp;
        }

        public long getMinXp() {
            return minXp;
        }
    }

    /**
     * Holds the running XP total and two Level objects. currentXpTotal is not checked against
     * currentLevel's bounds, so a total of 2500 with bounds 1000 to 2000 is stored without
     * complaint.
     */
    public static class LevelInfo {

        private final long currentXpTotal;
        private final long lastLevelUpTimestamp;
        private final Level currentLevel;
        private final Level nextLevel;

        public LevelInfo(long currentXpTotal, long lastLevelUpTimestamp, Level currentLevel, Level nextLevel) {
            this.currentXpTotal = currentXpTotal;
            this.lastLevelUpTimestamp = lastLevelUpTimestamp;
            this.currentLevel = currentLevel;
            this.nextLevel = nextLevel;
        }

        public Level getCurrentLevel() {
            return currentLevel;
        }

        public long getCurrentXpTotal() {
            return currentXpTotal;
        }

        public long getLastLevelUpTimestamp() {
            return lastLevelUpTimestamp;
        }

        public Level getNextLevel() {
            return nextLevel;
        }
    }

    /**
     * Wraps one friendStatus int, stored without checking it against the FRIEND_STATUS constants.
     */
    public static class RelationshipInfo {

        private final int friendStatus;

        public RelationshipInfo(int friendStatus) {
            this.friendStatus = friendStatus;
        }

        public int getFriendStatus() {
            return friendStatus;
        }
    }
}
