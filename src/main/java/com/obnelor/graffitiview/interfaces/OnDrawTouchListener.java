package com.obnelor.graffitiview.interfaces;

import com.obnelor.graffitiview.bean.GraffitiInfo;

/**
 * A stroke finished on the H5 page in draw mode.
 */
public interface OnDrawTouchListener {
    void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean);
}
