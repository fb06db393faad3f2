/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * other code can check or request them by name.
 */
package com.sellario.easyliao;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.sellario.easyliao.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.sellario.easyliao.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.sellario.easyliao.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.sellario.easyliao.permission.PUSH_WRITE_PROVIDER";
    }
}
