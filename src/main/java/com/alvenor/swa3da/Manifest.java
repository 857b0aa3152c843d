/*
 * Exposes one permission name string, C2D_MESSAGE, as a compile-time constant.
 */
package com.alvenor.swa3da;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alvenor.swa3da.permission.C2D_MESSAGE";
    }
}
