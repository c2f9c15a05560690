/*
 * Maps chars to byte values by binary search over a sorted key array, caching the last char
 * searched and its result. indexOf returns 0 for missing chars and calls search twice, so the
 * second call is served from the cache.
 */
package unnamed;

public final class CharIndexMap {
	private char lastChar;
	private int lastIndex;
	private boolean hasLastChar;
	private char[] keys;
	private byte[] values;
	private int search(char target) {
		int newIndex;
		// The cache also stores misses, so a repeated absent char skips the search.
		if (!hasLastChar || target != lastChar) {
			int low = 0;
			int high = keys.length - 1;
			while (low <= high) {
				int mid = low + high >> 1;
				char current = keys[mid];
				if (current < target) {
					low = mid + 1;
				} else if (current > target) {
					high = mid - 1;
				} else {
					newIndex = mid;
					lastChar = target;
					lastIndex = newIndex;
					hasLastChar = true;
					return newIndex;
				}
			}
			// A miss returns -(insertion point + 1), which is always negative; e.g. for a target
			// below every key it is -1.
			newIndex = -(low + 1);
		} else {
			newIndex = lastIndex;
		}
		lastChar = target;
		lastIndex = newIndex;
		hasLastChar = true;
		return newIndex;
	}
	public final int indexOf(char c) {
		if (search(c) < 0) {
			return 0;
		}
		return values[search(c)];
	}

	/**
	 * keys holds the characters in ascending order, values the value for the key at the same index.
	 */
	public CharIndexMap(char[] keys, byte[] values) {
		this.keys = keys;
		this.values = values;
		hasLastChar = false;
	}
}
