/*
 * Carries no data through a parcel: writeToParcel writes nothing and the Parcel constructor reads
 * nothing. Any unparcelled instance therefore equals a freshly built one.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's account migration, as the privacy map carries it.
 */
public class UserMigration implements Parcelable {

    public UserMigration() {
    }

    protected UserMigration(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // 0 signals that the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by its name, CREATOR, when it rebuilds the object from a parcel.
     */
    public static final Creator<UserMigration> CREATOR = new Creator<UserMigration>() {
        @Override
        public UserMigration createFromParcel(Parcel in) {
            return new UserMigration(in);
        }

        @Override
        public UserMigration[] newArray(int size) {
            return new UserMigration[size];
        }
    };
}
