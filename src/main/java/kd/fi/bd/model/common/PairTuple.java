/*
 * Holds two values compared by both; equals and hashCode use key and value and allow null, so (1,
 * 2) equals another (1, 2) and (1, null) equals (1, null).
 */
package kd.fi.bd.model.common;

import java.util.Objects;

/**
 * An immutable pair, usable as a map key.
 */
public class PairTuple<K, V> {
    private final K key;
    private final V value;

    public PairTuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PairTuple && Objects.equals(key, ((PairTuple<?, ?>) o).key)
                && Objects.equals(value, ((PairTuple<?, ?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // Prints as (key, value), e.g. (7, 12).
        return "(" + key + ", " + value + ")";
    }
}
