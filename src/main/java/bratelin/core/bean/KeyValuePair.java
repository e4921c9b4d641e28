/*
 * Mutable generic pair with public fields, used here for request parameters.
 */
package bratelin.core.bean;

/**
 * 键值对
 */
public class KeyValuePair<K, V> {
	public K Key;
	public V Value;

	public KeyValuePair(K key, V value) {
		this.Key = key;
		this.Value = value;
	}
}
