package unnamed;

/**
 * The child sprites (shots and effects) a sprite owns. Entries are packed at the front of items,
 * so a scan can stop at the first null; removing an entry shifts the later ones down. The array
 * holds at least 10 slots, because Sprite2.shotsHit scans the first 10 without a bound check.
 */
public final class SpriteList {
	public MapSprite[] items = new MapSprite[10];
	public int size;

	public final void add(MapSprite sprite) {
		if (this.size >= this.items.length) {
			MapSprite[] grown = new MapSprite[this.items.length + 10];
			System.arraycopy(this.items, 0, grown, 0, this.size);
			this.items = grown;
		}
		this.items[this.size++] = sprite;
	}

	public final void remove(MapSprite sprite) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] == sprite) {
				this.removeAt(i);
				return;
			}
		}
	}

	public final void removeAt(int index) {
		if (index < 0 || index >= this.size) {
			return;
		}
		System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
		this.items[--this.size] = null;
	}

	/**
	 * Draws every entry shifted by the scroll offset.
	 */
	public final void drawAll(int offsetX, int offsetY) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] != null) {
				this.items[i].drawScrolled(offsetX, offsetY);
			}
		}
	}

	/**
	 * Moves every entry one tick. An entry that removes itself from this list during its update
	 * shifts the next one into its slot, and that one waits until the next tick.
	 */
	public final void updateAll() {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] != null) {
				this.items[i].update();
			}
		}
	}

	public final void update() {
		this.updateAll();
	}
}
