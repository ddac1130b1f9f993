package com.wellevia.android.library.crashsdk.net;

/**
 * Bit set of FLAG_ values. Example: 0x03 holds FLAG_LOG and FLAG_CRASH_HANDLERS.
 */
public class FlagSet {
    public static final int FLAG_LOG = 0x01;

    public static final int FLAG_CRASH_HANDLERS = 0x02;

    public static final int FLAG_BLOCK_HANDLER = 0x04;

    public int flags;

    public FlagSet(int flags) {
        this.flags = flags;
    }

    // True if any bit of the given flag is set
    public boolean hasFlag(int flag) {
        return (flag & flags) > 0;
    }
}
