package com.fenvotor.android.animals.es;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is built from this app's package name.
         */
        public static final String C2D_MESSAGE="com.fenvotor.android.animals.es.permission.C2D_MESSAGE";
    }
}
