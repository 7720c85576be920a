package com.ralrano.common.http;

import com.android.volley.DefaultRetryPolicy;

/**
 * A request that is sent once: no retry, within the app's usual 3-minute timeout.
 */
public class WithoutRetryPolicy extends DefaultRetryPolicy {

    public WithoutRetryPolicy() {
        super(180000, 0, 1.0F);
    }
}
