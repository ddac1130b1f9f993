/*
 * Immutable value holding one event's identity, display text, icon and counter value; the
 * constructor stores the nine arguments as passed, and each final field has a getter.
 */
package com.wellevia.global.core.bean.pgs;

public class PgsEventInfo {

    private final String eventId;
    private final String name;
    private final String description;
    private final String iconImageUri;
    private final String iconImageUrl;
    private final String playerId;
    /**
     * value is the raw number and formattedValue its display text; they are stored independently,
     * so nothing keeps them in step.
     */
    private final long value;
    private final String formattedValue;
    private final boolean visible;

    /**
     * Positional arguments with several adjacent Strings, such as iconImageUri and iconImageUrl,
     * can be swapped without a compile error.
     */
    public PgsEventInfo(
            String eventId,
            String name,
            String description,
            String iconImageUri,
            String iconImageUrl,
            String playerId,
            long value,
            String formattedValue,
            boolean visible
    ) {
        this.eventId = eventId;
        this.name = name;
        this.description = description;
        this.iconImageUri = iconImageUri;
        this.iconImageUrl = iconImageUrl;
        this.playerId = playerId;
        this.value = value;
        this.formattedValue = formattedValue;
        // visible is only stored; this class does not filter anything by it.
        this.visible = visible;
    }

    public String getDescription() {
        return description;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public String getIconImageUri() {
        return iconImageUri;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public long getValue() {
        return value;
    }

    public boolean isVisible() {
        return visible;
    }
}
