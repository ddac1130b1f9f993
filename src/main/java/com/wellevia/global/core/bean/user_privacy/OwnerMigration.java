/*
 * Holds a player data ownership migration agreement: an auto-agree value, its content text and an
 * id, read by Gson from JSON and passed between components as a Parcelable. The two Integer fields
 * may be null, so each is written with a presence byte ahead of it, and that lets null survive the
 * round trip.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 玩家数据所有权迁移协议
 */
public class OwnerMigration implements Parcelable {
    /**
     * 自动同意
     */
    @SerializedName("autoAgree")
    private Integer autoAgree;
    /**
     * 内容
     */
    @SerializedName("content")
    private String content;
    /**
     * 标识
     */
    @SerializedName("id")
    private Integer id;

    protected OwnerMigration(Parcel in) {
        // Each Integer is preceded by a marker byte: 0 means null and nothing follows, and any
        // other byte means an int follows; for example, id 7 arrives as byte 1, then 7.
        if (in.readByte() == 0) {
            autoAgree = null;
        } else {
            autoAgree = in.readInt();
        }
        content = in.readString();
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Creator<OwnerMigration> CREATOR = new Creator<OwnerMigration>() {
        @Override
        public OwnerMigration createFromParcel(Parcel in) {
            return new OwnerMigration(in);
        }

        @Override
        public OwnerMigration[] newArray(int size) {
            return new OwnerMigration[size];
        }
    };

    public Integer getAutoAgree() {
        return autoAgree;
    }

    public String getContent() {
        return content;
    }

    public Integer getId() {
        return id;
    }

    public void setAutoAgree(Integer autoAgree) {
        this.autoAgree = autoAgree;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "OwnerMigration{" +
                "autoAgree=" + autoAgree +
                ", content='" + content + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the marker byte before each Integer in the same order the constructor reads it:
        // autoAgree, content, then id.
        if (autoAgree == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(autoAgree);
        }
        dest.writeString(content);
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
    }
}
