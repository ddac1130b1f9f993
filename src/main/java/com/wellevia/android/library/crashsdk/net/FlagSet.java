package com.wellevia.android.library.crashsdk.net;

/**
 * Bit set of FLAG_ values. Example: 0x03 holds FLAG_ONE and FLAG_TWO.
 */
public class FlagSet {
    public static final int FLAG_ONE = 0x01;

    public static final int FLAG_TWO = 0x02;

    public static final int FLAG_FOUR = 0x04;

    public int flags;

    public FlagSet(int flags) {
        this.flags = flags;
    }

    // True if any bit of the given flag is set
    public boolean hasFlag(int flag) {
        return (flag & flags) > 0;
    }
}
