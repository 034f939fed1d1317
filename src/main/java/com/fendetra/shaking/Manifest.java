/*
 * Declares one custom permission name string constant, scoped under the app package.
 */
package com.fendetra.shaking;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.fendetra.shaking.permission.MIPUSH_RECEIVE";
    }
}
