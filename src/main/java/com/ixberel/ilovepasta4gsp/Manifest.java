/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ixberel.ilovepasta4gsp;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.ixberel.ilovepasta4gsp.permission.C2D_MESSAGE";
    }
}
