/*
 * Sends messages to android.util.Log under the tag "AppDialer", each prefixed with
 * "[Class:method:line]: " of the caller, found on the current thread's stack. Debug messages can
 * be switched off for the whole process; error messages are always written.
 */
package name.cyvoria.appdialer.util;

import android.text.TextUtils;

public final class Log {
    /**
     * Process-wide. After disable() is called, debug output stays off, since nothing shown sets it
     * back.
     */
    private static boolean enabled = true;

    public static void disable() {
        enabled = false;
    }

    public static void debug(String message) {
        if (enabled) {
            android.util.Log.d("AppDialer", getCallerTag() + message);
        }
    }

    public static void error(String message) {
        android.util.Log.e("AppDialer", getCallerTag() + message);

    }

    public static void errorWithCause(String message, Throwable cause) {
        android.util.Log.e("AppDialer", getCallerTag() + message, cause);

    }

    /**
     * Skips frames until the first one from Log (or a class nested in it). It returns the first
     * frame after that from another class, which is the caller. A frame whose class cannot be
     * loaded is skipped; with no match the prefix is "[]: ".
     */
    private static String getCallerTag() {
        String thisClassName = Log.class.getName();
        boolean passedThis = false;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for(StackTraceElement el : stack) {
            try {
                if (passedThis) {
                    if (!el.getClassName().startsWith(thisClassName))
                        return "[" + getSimpleClassName(Class.forName(el.getClassName())) + ":" + el.getMethodName() + ":" + el.getLineNumber() + "]: ";
                } else {
                    if (el.getClassName().startsWith(thisClassName))
                        passedThis = true;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so it walks out to the enclosing class. Returns
     * "" if every level is anonymous.
     */
    private static String getSimpleClassName(Class cls) {
        while (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            }

            cls = cls.getEnclosingClass();
        }

        return "";
    }
}
