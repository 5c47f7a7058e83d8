package com.melsavel.hypnotizer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission name for receiving C2D messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melsavel.hypnotizer.permission.C2D_MESSAGE";
    }
}
