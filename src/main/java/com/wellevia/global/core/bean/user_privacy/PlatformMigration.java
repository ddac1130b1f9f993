/*
 * A Parcelable with no fields: writing puts nothing in the parcel and reading takes nothing out.
 * Every instance is therefore alike, and a round trip through a parcel only yields a new empty
 * object.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A migration between platforms, as the privacy map carries it.
 */
public class PlatformMigration implements Parcelable {

    public PlatformMigration() {
    }

    protected PlatformMigration(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds the object through this public static CREATOR; the Parcel constructor it
     * calls reads nothing.
     */
    public static final Creator<PlatformMigration> CREATOR = new Creator<PlatformMigration>() {
        @Override
        public PlatformMigration createFromParcel(Parcel in) {
            return new PlatformMigration(in);
        }

        @Override
        public PlatformMigration[] newArray(int size) {
            return new PlatformMigration[size];
        }
    };
}
