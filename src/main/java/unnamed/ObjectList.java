package unnamed;

/**
 * A growable list of sprites (fighters, monsters, enemies). size is a public field; entries are
 * packed at the front, and removing one shifts the later ones down.
 */
public final class ObjectList {
	public int size;
	private Sprite2[] items = new Sprite2[10];

	public final Sprite2 get(int index) {
		if (index < 0 || index >= this.size) {
			return null;
		}
		return this.items[index];
	}

	public final void add(Sprite2 sprite) {
		if (this.size >= this.items.length) {
			Sprite2[] grown = new Sprite2[this.items.length + 10];
			System.arraycopy(this.items, 0, grown, 0, this.size);
			this.items = grown;
		}
		this.items[this.size++] = sprite;
	}

	public final void remove(int index) {
		if (index < 0 || index >= this.size) {
			return;
		}
		System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
		this.items[--this.size] = null;
	}

	public final void remove(Sprite2 sprite) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] == sprite) {
				this.remove(i);
				return;
			}
		}
	}

	public final void clear() {
		for (int i = 0; i < this.size; i++) {
			this.items[i] = null;
		}
		this.size = 0;
	}

	public final void clearAll() {
		this.clear();
	}
}
