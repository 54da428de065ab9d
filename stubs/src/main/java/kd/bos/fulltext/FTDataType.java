// Stand-in for the platform (kd.bos): the value type of a full-text index field.
package kd.bos.fulltext;

public enum FTDataType {
    LONG,
    STRING
}
