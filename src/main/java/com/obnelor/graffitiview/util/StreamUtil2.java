package com.obnelor.graffitiview.util;

import com.obnelor.talklive.easylive.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end as UTF-8 text: the same work as the live SDK's StreamUtils, which
 * does it.
 */
public class StreamUtil2 {
    public static String readToString(InputStream in) throws IOException {
        return StreamUtils.readStreamToString(in);
    }
}
