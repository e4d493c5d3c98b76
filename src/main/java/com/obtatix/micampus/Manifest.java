package com.obtatix.micampus;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.obtatix.micampus.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.obtatix.micampus.permission.C2D_MESSAGE";
    }
}
