/*
 * A Parcelable record of one gallery item, so lists of picks can travel in intent extras.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.belnevik.danjuan.ui.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or video picked from the gallery; mediaType is MediaStore's MEDIA_TYPE_IMAGE (1) or
 * MEDIA_TYPE_VIDEO (3).
 */
public class MediaInfo implements Parcelable {

    public long id;
    public int mediaType;
    public String name;
    public String path;
    public long dateTime;
    /**
     * The public constructor does not set thumbnailPath or duration; they stay null and 0 unless
     * assigned later.
     */
    public String thumbnailPath;
    public int duration;

    public MediaInfo(long id, int mediaType, String name, String path, long dateTime) {
        this.id = id;
        this.mediaType = mediaType;
        this.name = name;
        this.path = path;
        this.dateTime = dateTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place in both methods.
     */
    protected MediaInfo(Parcel in) {
        id = in.readLong();
        mediaType = in.readInt();
        name = in.readString();
        path = in.readString();
        dateTime = in.readLong();
        thumbnailPath = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(mediaType);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(dateTime);
        dest.writeString(thumbnailPath);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Used by Parcel to rebuild items, for example when FriendVerifyActivity reads "selected_list"
     * with getParcelableArrayListExtra.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
