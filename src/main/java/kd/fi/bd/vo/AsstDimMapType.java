package kd.fi.bd.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 核算维度映射: the field maps, the mapped entries and the asstact type of one ai_asstdimmaptype.
 */
public class AsstDimMapType {
    public final List<AccountMapTypeFieldMapEntry> fieldMapEntrys = new ArrayList<>();
    public final List<AsstDimMapTypeEntry> entrys = new ArrayList<>();
    private long id;
    private AsstactType asstactType;

    public void setId(long id) {
        this.id = id;
    }

    public void setAsstactType(AsstactType asstactType) {
        this.asstactType = asstactType;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", fields=" + fieldMapEntrys + ", entries=" + entrys + ", asstactType=" + asstactType + "}";
    }
}
