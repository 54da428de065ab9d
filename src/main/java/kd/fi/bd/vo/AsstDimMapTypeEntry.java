/*
 * Holds one mapped entry of an assistant-dimension mapping: two maps from field key to value, plus
 * the asst ids and a text. Callers fill the maps in place through the getters and set the rest
 * through setters, and only toString reads all of it back.
 */
package kd.fi.bd.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 核算维度映射分录: field key -> raw id (mapIdData) and -> master id (mapData), plus the asst value.
 */
public class AsstDimMapTypeEntry {
    /**
     * LinkedHashMap keeps keys in insertion order, so toString prints fields in the order the
     * loader put them, which the loader test compares as a fixed string.
     */
    private final Map<String, Object> mapIdData = new LinkedHashMap<>();
    private final Map<String, Object> mapData = new LinkedHashMap<>();
    private Object asstid;
    private Object asstMasterId;
    private Object asstdataid;
    private String text;

    /**
     * Returns the field itself, not a copy, so puts by the caller land in this entry.
     */
    public Map<String, Object> getMapIdData() {
        return mapIdData;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public void setAsstid(Object asstid) {
        this.asstid = asstid;
    }

    public void setAsstMasterId(Object asstMasterId) {
        this.asstMasterId = asstMasterId;
    }

    public void setAsstdataid(Object asstdataid) {
        this.asstdataid = asstdataid;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "{ids=" + mapIdData + ", data=" + mapData + ", asstid=" + asstid + ", asstMasterId=" + asstMasterId
                + ", asstdataid=" + asstdataid + ", text=" + text + "}";
    }
}
