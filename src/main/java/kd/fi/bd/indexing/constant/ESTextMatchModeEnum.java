package kd.fi.bd.indexing.constant;

/**
 * How a text filter is matched in the full-text index: Match finds the texts that contain it.
 */
public enum ESTextMatchModeEnum {
    Match
}
