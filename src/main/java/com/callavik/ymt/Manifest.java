/*
 * Holds one permission name as a string constant in the nested class permission.
 */
package com.callavik.ymt;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="lib.ui.permission.MAPS_RECEIVE";
    }
}
