package unnamed;

public final class SpriteFactory {
    static StringTable spriteDefs = null;
    static StringTable effectDefs = null;
    static int[][] effectIndex = null;

    /**
     * Builds a sprite of kind n for actor2 from table 3, which is loaded once. Returns null when
     * no row has n in column 0, which discards the sprite made here.
     */
    public static EffectSprite createSprite(int n, Actor2 actor2) {
        if (spriteDefs == null) {
            spriteDefs = DataUtil.loadTable(3);
        }
        EffectSprite effectSprite = null;
        effectSprite = new EffectSprite(actor2);
        EffectSprite effectSprite2 = effectSprite;
        EffectSprite effectSprite3 = effectSprite;
        effectSprite.kind = n;
        // Kind-specific offsets are set before the table lookup. Kinds 71 to 73 share one offset.
        switch (n) {
            case 42: {
                effectSprite3.setOffset(4, -4);
                effectSprite3.setDelay(32);
                break;
            }
            case 71: 
            case 72: 
            case 73: {
                effectSprite3.setOffset(4, 4);
            }
        }
        String[] arrstring = DataUtil.findRows(spriteDefs, new int[]{0}, new String[]{String.valueOf(n)});
        EffectSprite effectSprite5 = null;
        if (arrstring != null && arrstring.length >= 1) {
            String string = arrstring[0];
            effectSprite2.moveSpeed = DataUtil.getInt(string, 5);
            effectSprite2.initialSpeedY = DataUtil.getInt(string, 6);
            effectSprite2.damage = DataUtil.getInt(string, 7);
            effectSprite2.knockback = DataUtil.getInt(string, 8);
            effectSprite5 = effectSprite;
            effectSprite2.setCollisionBox(DataUtil.getInt(string, 11), DataUtil.getInt(string, 12), DataUtil.getInt(string, 9), DataUtil.getInt(string, 10));
        }
        return effectSprite5;
    }
}
