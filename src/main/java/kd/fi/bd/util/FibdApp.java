package kd.fi.bd.util;

/**
 * The financial base-data app and its resource module names.
 */
public enum FibdApp {

    instance;

    public String commonModule() {
        return "fi-bd-common";
    }
}
