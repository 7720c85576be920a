package com.quasaro.qclasssdk.utils;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
