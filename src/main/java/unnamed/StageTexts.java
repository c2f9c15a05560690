package unnamed;

/**
 * Stage names by stage number (GameController.currentLevel), shown on the save/load list.
 */
final class StageTexts {
    static final String[] names = { "\u5e8f\u7ae0", "\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173",
            "\u7b2c\u56db\u5173", "\u7b2c\u4e94\u5173", "\u7b2c\u516d\u5173", "\u7b2c\u4e03\u5173", "\u7b2c\u516b\u5173",
            "\u7b2c\u4e5d\u5173", "\u7b2c\u5341\u5173", "\u7b2c\u5341\u4e00\u5173", "\u7b2c\u5341\u4e8c\u5173" };
}
