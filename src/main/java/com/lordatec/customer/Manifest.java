/*
 * Holds permission-name strings as constants: one platform permission and one defined under the
 * app's own package.
 */
package com.lordatec.customer;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.lordatec.customer.permission.JPUSH_MESSAGE";
    }
}
