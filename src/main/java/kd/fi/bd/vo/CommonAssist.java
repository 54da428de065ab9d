package kd.fi.bd.vo;

/**
 * 通用辅助项: one comassistentry row of an account table, keyed "comassist" + its position.
 */
public record CommonAssist(String key, int seq, String number, String name, String valueSourceType,
                           String valueSource, long asistTypeId, boolean isBalance, boolean isRequire) {
}
