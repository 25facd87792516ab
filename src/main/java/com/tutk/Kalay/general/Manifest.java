/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.tutk.Kalay.general;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.wwm.nightowlx.permission.C2D_MESSAGE";
    }
}
