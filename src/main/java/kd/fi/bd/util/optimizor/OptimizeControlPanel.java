package kd.fi.bd.util.optimizor;

/**
 * Switches read from system properties.
 */
public class OptimizeControlPanel {

    public static boolean getSysPropertyBoolean(String key, Boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * fi.bd.cdc.&lt;module&gt;.enable, on unless set to false.
     */
    public static boolean isCDCServiceEnabled(String module) {
        return getSysPropertyBoolean("fi.bd.cdc." + module + ".enable", Boolean.TRUE);
    }
}
