package unnamed;

/**
 * The level-result lookups that GameController reads when it builds the result slots (state 8).
 * Only what those callers use: the overall grade from the two row grades, and the reward row per
 * stage mode and grade. The original reward values were not found in the tree, so every mode
 * gets the same placeholder rows.
 */
public final class Levels {
    /**
     * Reward row per stage mode (0 to 15, as sceneCounts) and grade (0 to 2): (kind, amount) pairs,
     * kind 0 adding score and kind 1 adding coins (MenuScreen.drawLevelResult).
     */
    public static int[][][] rewardTable = new int[16][][];

    static {
        for (int mode = 0; mode < rewardTable.length; mode++) {
            rewardTable[mode] = new int[][] { { 0, 100 }, { 0, 200 }, { 0, 300, 1, 1 } };
        }
    }

    /**
     * Grades run 0 to 2, with 2 the best (GameController.getRecoveryCode/getBandCode); the overall
     * grade is the lower of the two.
     */
    public static int overallGrade(int first, int second) {
        return first < second ? first : second;
    }
}
