/*
 * Holds the app's two custom permission names as string constants.
 */
package com.torvenia.dynasty;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torvenia.dynasty.permission.C2D_MESSAGE";
        public static final String INSTALL_REFERRER="com.torvenia.dynasty.permission.INSTALL_REFERRER";
    }
}
