/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.Calridex.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.Calridex.app.permission.JPUSH_MESSAGE";
    }
}
