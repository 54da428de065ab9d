// Stand-in for the platform (kd.bos): creates thread locals.
package kd.bos.util;

public class ThreadLocals {

    public static <T> ThreadLocal<T> create() {
        return new ThreadLocal<>();
    }
}
