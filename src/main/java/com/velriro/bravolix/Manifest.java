/*
 * Holds the app's custom permission name as a string constant.
 */
package com.velriro.bravolix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velriro.bravolix.permission.JPUSH_MESSAGE";
    }
}
