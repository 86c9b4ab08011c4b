package com.fenbelia;

public final class Manifest {
    public static final class permission {
        /**
         * Name of the app's C2D_MESSAGE permission under the com.fenbelia.gcm prefix.
         */
        public static final String C2D_MESSAGE="com.fenbelia.gcm.permission.C2D_MESSAGE";
    }
}
