/*
 * Holds drawing settings shared through one lazily created instance, and can pass part of them
 * through a Parcel. writeToParcel and readFromParcel must keep the same field order. bitmap, the
 * two colours and the pen and text modes are not written, so a copy read from a Parcel has their
 * defaults.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class GraffitiParams implements Parcelable {
    /**
     * The interface methods of CREATOR delegate to readFromParcel and createArray.
     */
    public static final Parcelable.Creator<GraffitiParams> CREATOR = new Parcelable.Creator<GraffitiParams>() {
        public GraffitiParams readFromParcel(Parcel in) {
            GraffitiParams graffitiParams = new GraffitiParams();
            graffitiParams.text = in.readString();
            graffitiParams.dataId = in.readString();
            // Booleans travel as ints, 1 for true and 0 for false; any other value reads as false.
            graffitiParams.showTips = in.readInt() == 1;
            graffitiParams.userName = in.readString();
            graffitiParams.enabled = in.readInt() == 1;
            graffitiParams.autoSave = in.readInt() == 1;
            graffitiParams.durationMs = in.readLong();
            graffitiParams.strokeWidth = in.readFloat();
            graffitiParams.eraserMode = in.readInt() == 1;
            graffitiParams.textSize = in.readFloat();
            return graffitiParams;
        }

        public GraffitiParams[] createArray(int size) {
            return new GraffitiParams[size];
        }

        @Override
        public GraffitiParams createFromParcel(Parcel source) {
            return this.readFromParcel(source);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return this.createArray(size);
        }
    };
    public String text;
    public boolean enabled = true;
    public long durationMs = 1500L;
    public float strokeWidth = 2.5F;
    public boolean eraserMode = false;
    public float textSize = 3.0F;
    public String dataId;
    public boolean showTips;
    public String userName;
    public Bitmap bitmap;
    public String defaultColor = "#FF9000";
    public String secondaryColor = "#FF0000";
    public ShapeType penMode;
    public ShapeType textMode;
    public boolean autoSave;

    /**
     * Package-private, so code outside the package gets the shared instance from getInstance; both
     * modes start as HAND_WRITE.
     */
    GraffitiParams() {
        this.penMode = ShapeType.HAND_WRITE;
        this.textMode = ShapeType.HAND_WRITE;
    }

    public static GraffitiParams getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order matches the read order in CREATOR: text, dataId, showTips, userName,
     * enabled, autoSave, durationMs, strokeWidth, eraserMode, textSize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.dataId);
        dest.writeInt(this.showTips ? 1 : 0);
        dest.writeString(this.userName);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.autoSave ? 1 : 0);
        dest.writeLong(this.durationMs);
        dest.writeFloat(this.strokeWidth);
        dest.writeInt(this.eraserMode ? 1 : 0);
        dest.writeFloat(this.textSize);
    }

    /**
     * The holder class is initialised on the first call to getInstance, which the JVM does once
     * and thread-safely.
     */
    private static class SingletonHolder {
        private static GraffitiParams instance = new GraffitiParams();

        private SingletonHolder() {
        }
    }
}
