/*
 * Holds the package's C2D_MESSAGE permission name as a string constant for other code to use.
 */
package com.lornera.clocknwinterlive;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lornera.clocknwinterlive.permission.C2D_MESSAGE";
    }
}
