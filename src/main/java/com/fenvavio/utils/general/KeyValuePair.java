package com.fenvavio.utils.general;

import java.util.Objects;

/**
 * A key with its value (macros, parameters).
 */
public class KeyValuePair {
	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the first pair of pairs (may be null) with the key, else null
	 */
	public static KeyValuePair findKey(KeyValuePair[] pairs, String key) {
		if (pairs != null) {
			for (KeyValuePair pair : pairs) {
				if (pair != null && Objects.equals(pair.getKey(), key)) {
					return pair;
				}
			}
		}
		return null;
	}

	/**
	 * @return true when both arrays (either may be null) hold the same keys and values in the same order
	 */
	public static boolean equals(KeyValuePair[] a, KeyValuePair[] b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (!Objects.equals(a[i].getKey(), b[i].getKey()) || !Objects.equals(a[i].getValue(), b[i].getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return key + '=' + value;
	}
}
