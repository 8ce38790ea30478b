package com.galrazo.library.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe map holding at most maxSize entries; the least recently used entry goes first.
 */
public class LruCache<K, V> {
	private final LinkedHashMap<K, V> map;

	public LruCache(final int maxSize) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return key == null ? null : map.get(key);
	}

	public synchronized V put(K key, V value) {
		if (key == null || value == null) {
			return null;
		}
		return map.put(key, value);
	}

	public synchronized V remove(K key) {
		return key == null ? null : map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}
}
