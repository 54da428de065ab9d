// Stand-in for the platform (kd.bos): string checks of the file-service utilities.
package kd.bos.fs.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
