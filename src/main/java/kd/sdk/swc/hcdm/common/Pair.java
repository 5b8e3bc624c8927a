package kd.sdk.swc.hcdm.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * A mutable key/value pair, for example a (min, max) bound or a (grade id, rank id) position.
 * It has a no-argument constructor and bean accessors so that it can be (de)serialised as JSON.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class Pair<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K key;

    private V value;

    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    /**
     * Pairs are equal when both key and value are equal by Objects.equals, so null parts match
     * null parts. Generic types are erased, so a Pair<String,Long> can equal a
     * Pair<Object,Object>.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    /**
     * The hash follows the mutable fields, so changing the key or value of a pair held in a hash
     * map or set makes it unreachable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
