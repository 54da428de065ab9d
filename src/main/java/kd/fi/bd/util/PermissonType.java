package kd.fi.bd.util;

/**
 * Permission items checked on entities.
 */
public enum PermissonType {
    VIEW
}
