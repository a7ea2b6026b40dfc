/*
 * Generic key lookup and store; put reports success as a boolean.
 */
package unnamed;

public interface KeyValueStore<K,V> {
    V get(K key);

    boolean put(K key, V value);
}
