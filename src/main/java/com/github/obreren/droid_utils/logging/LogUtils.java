package com.github.obreren.droid_utils.logging;

import com.google.common.annotations.Beta;
import com.google.common.base.Strings;

/**
 * Utility class that provides static helper methods for Android logging
 */
@Beta
public class LogUtils {

    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.class.getSimpleName();

    private LogUtils() {
    }

    /**
     * Logs the message, splitting it into chunks of at most 4000 characters
     */
    public static void log(int type, String tag, String formattedMessage) {
        // Null or empty messages log nothing.
        if (Strings.isNullOrEmpty(formattedMessage)) {
            // logMessage is null or blank
            return;
        }

        final int maxLogSize = 4000;
        // A message of exactly 4000 characters is logged whole in one call.
        if (formattedMessage.length() > maxLogSize) {
            logHelper(type, tag, formattedMessage.substring(0, maxLogSize));
            // Recursing on the remainder logs chunks in order. For example, 9500 characters log as
            // 4000, 4000 and 1500, one call level per chunk.
            log(type, tag, formattedMessage.substring(maxLogSize));
        } else {
            logHelper(type, tag, formattedMessage);
        }
    }

    public static void logExceptionMessage(String tag, String msg, Throwable t) {
    }

    @Deprecated
    public static void logExceptionMessage(Throwable t) {
    }

    public static void logException(Throwable t) {
    }

    public static void logException(String tag, String msg, Throwable t) {
    }

    private static void logHelper(int type, String tag, String formattedMessage) {
    }
}
