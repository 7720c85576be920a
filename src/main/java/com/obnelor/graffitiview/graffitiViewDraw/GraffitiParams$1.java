package com.obnelor.graffitiview.graffitiViewDraw;

import android.os.Parcel;
import android.os.Parcelable;

final class GraffitiParams$1 implements Parcelable.Creator<GraffitiParams> {
    GraffitiParams$1() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and 1 means true for booleans.
     * The result is a new object, not the shared instance.
     */
    public GraffitiParams readFromParcel(Parcel in) {
        GraffitiParams graffitiParams = new GraffitiParams();
        graffitiParams.text = in.readString();
        graffitiParams.dataId = in.readString();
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
}
