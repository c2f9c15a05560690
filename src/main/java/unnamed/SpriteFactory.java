/*
 * Builds effect sprites for an owner from table 3, which is loaded into spriteDefs on first use.
 * createSprite first applies offsets and delay for a few kinds. It then copies move speed,
 * vertical speed, damage, knockback and the collision box from the matching row.
 */
package unnamed;

public final class SpriteFactory {
    static StringTable spriteDefs = null;
    static StringTable effectDefs = null;
    static int[][] effectIndex = null;

    /**
     * Builds a sprite of kind spriteKind for owner from table 3, which is loaded once. Returns null
     * when no row has spriteKind in column 0, which discards the sprite made here.
     */
    public static EffectSprite createSprite(int spriteKind, Actor2 owner) {
        if (spriteDefs == null) {
            spriteDefs = DataUtil.loadTable(3);
        }
        EffectSprite effectSprite = new EffectSprite(owner);
        effectSprite.kind = spriteKind;
        switch (spriteKind) {
            case 42: {
                effectSprite.setOffset(4, -4);
                effectSprite.setDelay(32);
                break;
            }
            // Kinds 71 to 73 share the offset 4, 4 and keep their default delay.
            case 71: 
            case 72: 
            case 73: {
                effectSprite.setOffset(4, 4);
            }
        }
        // Only the first row whose column 0 equals the kind is used.
        String[] rows = DataUtil.findRows(spriteDefs, new int[]{0}, new String[]{String.valueOf(spriteKind)});
        EffectSprite builtSprite = null;
        if (rows != null && rows.length >= 1) {
            String row = rows[0];
            effectSprite.moveSpeed = DataUtil.getInt(row, 5);
            effectSprite.initialSpeedY = DataUtil.getInt(row, 6);
            effectSprite.damage = DataUtil.getInt(row, 7);
            effectSprite.knockback = DataUtil.getInt(row, 8);
            builtSprite = effectSprite;
            // The box arguments are columns 11 and 12, then 9 and 10, the same ordering
            // Actor.setType uses.
            effectSprite.setCollisionBox(DataUtil.getInt(row, 11), DataUtil.getInt(row, 12), DataUtil.getInt(row, 9), DataUtil.getInt(row, 10));
        }
        return builtSprite;
    }
}
