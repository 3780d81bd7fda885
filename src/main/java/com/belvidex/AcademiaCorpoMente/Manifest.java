/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literals.
 */
package com.belvidex.AcademiaCorpoMente;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.belvidex.AcademiaCorpoMente.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
