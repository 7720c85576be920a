/*
 * Holds this package's custom message permission name as a single constant.
 */
package com.ralrano.phone.dayu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralrano.phone.dayu.permission.JPUSH_MESSAGE";
    }
}
