/*
 * Holds the package's custom JPush message permission name as a compile-time constant.
 */
package com.valvilor;

public final class Manifest {
    public final static class permission {
        public final static String JPUSH_MESSAGE="com.valvilor.permission.JPUSH_MESSAGE";
    }
}
