package com.obnelor.talklive.imsdk.utils;

import com.obnelor.talklive.easylive.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end as UTF-8 text: the same work as the live SDK's StreamUtils, which
 * does it.
 */
public class StreamUtil {
    public static String readString(InputStream in) throws IOException {
        return StreamUtils.readStreamToString(in);
    }
}
