package unnamed;

public final class CharIndexMap {
	private char lastChar;
	private int lastIndex;
	private boolean hasLastChar;
	private int search(char target) {
		int newIndex;
		if (target != lastChar) {
			char[] keys = null;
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
					int index = newIndex;
					lastChar = target;
					lastIndex = index;
					return index;
				}
			}
			newIndex = -(low + 1);
		} else {
			newIndex = lastIndex;
		}
		int result = newIndex;
		lastChar = target;
		lastIndex = result;
		return result;
	}
	public final int indexOf(char c) {
		if (search(c) < 0) {
			return 0;
		}
		byte[] values = null;
		return values[search(c)];
	}

	public CharIndexMap() {
		hasLastChar = false;
	}
}
