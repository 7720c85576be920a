/*
 * Carries one picked media file between screens as plain fields with getters and setters, plus
 * Parcelable support. writeToParcel writes each field in a fixed order, and the private Parcel
 * constructor reads them back in exactly that order and type. A field added to one of the two must
 * be added at the same place in the other; otherwise every later field is read from the wrong
 * bytes. CREATOR is the entry point Android uses to rebuild instances on the receiving side.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture (type 0) or video (type 1) of the phone, picked for a mobile task or an answer: its
 * file, media-store id, size, length in seconds, description, recorded voice note, thumbnail and
 * whether it is chosen (1). Passed between the screens as a Parcelable.
 */
public class SDCardChildBean implements Parcelable {
    private long id;
    private String realPath;
    private String description;
    private long size;
    /**
     * 0 marks a picture and 1 a video. No other value is checked here.
     */
    private int type;
    /**
     * 1 marks a chosen item. The setter accepts any value.
     */
    private int chose;
    private int videoLenth;
    private int audoLenth;
    private String audioPath;
    private String thumbPath;
    private String folder;

    /**
     * Builds an empty bean for filling through the setters. Numbers start at 0 and strings at
     * null.
     */
    public SDCardChildBean() {
    }

    /**
     * This constructor is private, so a Parcel is turned into a bean only through CREATOR.
     */
    private SDCardChildBean(Parcel in) {
        // Fields are read in the order writeToParcel wrote them: long, three strings mixed with
        // numbers, then the three trailing strings.
        id = in.readLong();
        realPath = in.readString();
        description = in.readString();
        size = in.readLong();
        type = in.readInt();
        chose = in.readInt();
        videoLenth = in.readInt();
        audoLenth = in.readInt();
        audioPath = in.readString();
        thumbPath = in.readString();
        folder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract with the Parcel constructor above. Null strings are
        // written and read back as null.
        out.writeLong(id);
        out.writeString(realPath);
        out.writeString(description);
        out.writeLong(size);
        out.writeInt(type);
        out.writeInt(chose);
        out.writeInt(videoLenth);
        out.writeInt(audoLenth);
        out.writeString(audioPath);
        out.writeString(thumbPath);
        out.writeString(folder);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR, so it must stay public, static and named
     * exactly this way.
     */
    public static final Creator<SDCardChildBean> CREATOR = new Creator<SDCardChildBean>() {
        @Override
        public SDCardChildBean createFromParcel(Parcel in) {
            return new SDCardChildBean(in);
        }

        @Override
        public SDCardChildBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the caller to fill.
            return new SDCardChildBean[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChose() {
        return chose;
    }

    public void setChose(int chose) {
        this.chose = chose;
    }

    public int getVideoLenth() {
        return videoLenth;
    }

    public void setVideoLenth(int videoLenth) {
        this.videoLenth = videoLenth;
    }

    public int getAudoLenth() {
        return audoLenth;
    }

    public void setAudoLenth(int audoLenth) {
        this.audoLenth = audoLenth;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
