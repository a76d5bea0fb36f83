/*
 * Holds one permission name as a string constant for use elsewhere.
 */
package com.pridaria.game2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ludonauts.knightsrage2.permission.C2D_MESSAGE";
    }
}
