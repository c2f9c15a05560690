package unnamed;

/**
 * Builds the effect and shot sprites (MapSprite) from table 3, and holds the shared animation
 * table (table 2) that MapSprite.enterState parses into animationRows.
 */
public final class EffectFactory {
	/** Table 2: animation rows keyed by effect kind and state. */
	static TextBox animationTable = null;
	/** Table 3: effect stats keyed by kind. */
	static TextBox statsTable = null;
	static int[][] animationRows = null;

	/**
	 * Builds an effect of the given kind for owner from table 3, which is loaded once. Returns
	 * null when no row has the kind in column 0.
	 */
	public static MapSprite createEffect(int kind, Sprite2 owner) {
		return build(kind, owner, false);
	}

	/**
	 * Like createEffect, but returns the sprite even when table 3 has no row for the kind.
	 */
	public static MapSprite forceEffect(int kind, Sprite2 owner) {
		return build(kind, owner, true);
	}

	private static MapSprite build(int kind, Sprite2 owner, boolean force) {
		if (statsTable == null) {
			statsTable = DataTables.getTable(3);
		}
		MapSprite effect = new MapSprite(owner);
		effect.kind = kind;
		// Kind-specific steps are set before the table lookup. Kinds 71 to 73 share one step.
		switch (kind) {
			case 42:
				effect.setStep(4, -4);
				effect.setTimer(32);
				break;
			case 71:
			case 72:
			case 73:
				effect.setStep(4, 4);
				break;
		}
		String[] rows = DataTables.filterRows(statsTable, new int[] { 0 }, new String[] { String.valueOf(kind) });
		if (rows == null || rows.length < 1) {
			return force ? effect : null;
		}
		String row = rows[0];
		// Columns 5 and 6 are the x and y speeds, 7 and 8 the offset from the owner, and 9 to 12
		// the anchor and frame size (passed as 11, 12, 9, 10).
		effect.launchSpeedX = DataTables.parseIntField(row, 5);
		effect.launchSpeedY = DataTables.parseIntField(row, 6);
		effect.offsetX = DataTables.parseIntField(row, 7);
		effect.offsetY = DataTables.parseIntField(row, 8);
		effect.setFrameBounds(DataTables.parseIntField(row, 11), DataTables.parseIntField(row, 12),
				DataTables.parseIntField(row, 9), DataTables.parseIntField(row, 10));
		return effect;
	}
}
