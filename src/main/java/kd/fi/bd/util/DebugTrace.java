package kd.fi.bd.util;

/**
 * 调试跟踪开关: on when the system property fi.bd.debugtrace is "true".
 */
public class DebugTrace {

    public static boolean enable() {
        return Boolean.getBoolean("fi.bd.debugtrace");
    }
}
