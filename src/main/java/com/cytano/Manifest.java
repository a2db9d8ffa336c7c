/*
 * Holds the custom permission name used for push messages.
 */
package com.cytano;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cytano.permission.JPUSH_MESSAGE";
    }
}
