// Stand-in for the platform (kd.bos): a sharding hint condition (field, compare, value); no sharding here.
package kd.bos.xdb.hint;

public class HintCondition {
    public HintCondition(String field, String cp, Object value) {
    }
}
