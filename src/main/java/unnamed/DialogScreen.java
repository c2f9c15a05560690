/*
 * Runs one modal dialog at a time entirely through static state. A start method fills the shared
 * TextBox and begins the opening animation. paint, called every frame, grows or shrinks the panel,
 * draws its contents once fully open, reads the last key or touch slot from MainCanvas, and calls
 * endDialog to start closing. mode selects a message (0), a two-choice prompt (1), a list (2), a
 * number picker (3) or paged text (4). Callers poll the is methods; confirmed and cancelled stay
 * set until reset, since the start methods clear only doneFlag.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen
{
    private static boolean busy;
    private static int pageIndex;
    private static int closeKey;
    private static boolean visible;
    public static byte mode;
    private static int depth;
    private static TextBox dialogBox;
    private static int frameCount;
    private static int timeoutFrames;
    /**
     * opening and closing are the two animation phases; settled is true only while the panel is
     * fully open, and it gates both the text and input handling.
     */
    private static boolean opening;
    private static boolean closing;
    private static boolean settled;
    private static boolean fixedSize;
    private static int targetHeight;
    private static String textLeft;
    private static String textRight;
    private static int insetX;
    private static int insetY;
    private static int backgroundColor;
    private static int borderColor;
    private static int animSpeed;
    /**
     * The current panel size, animated toward the target by paint and left at 0 after closing,
     * which is where the next opening grows from.
     */
    private static int curWidth;
    private static int curHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean confirmed;
    private static boolean cancelled;
    private static boolean doneFlag;
    private static int selected;
    private static int textColor;
    private static int itemColor;
    private static int selColor;
    /**
     * Items of the list, picker and paged modes (2 to 4). Nothing sets them up, so the array
     * stays empty and a message or yes/no dialog is a single page.
     */
    private static Object[] items = new Object[0];
    
    static {
        DialogScreen.busy = false;
        DialogScreen.pageIndex = 0;
        // The code treats 268435455 as no key, both for closeKey and for MainCanvas.previousKey.
        DialogScreen.closeKey = 268435455;
        DialogScreen.dialogBox = new TextBox();
        DialogScreen.fixedSize = false;
        DialogScreen.insetX = 7;
        DialogScreen.insetY = 7;
        DialogScreen.screenWidth = 240;
        DialogScreen.screenHeight = 320;
    }
    
    /**
     * Replaces the static defaults, including the 7-pixel insets, which become 10; the wrap widths
     * the start methods compute depend on these, so call this before starting a dialog.
     */
    public static void initDefaults() {
        DialogScreen.dialogBox.color = 1522947;
        DialogScreen.textColor = 0;
        DialogScreen.itemColor = 9119749;
        DialogScreen.selColor = 16711680;
        DialogScreen.screenWidth = Math.min(240, 240);
        DialogScreen.screenHeight = Math.min(320, 320);
        DialogScreen.fixedSize = false;
        DialogScreen.backgroundColor = 16775064;
        DialogScreen.borderColor = 14155565;
        DialogScreen.animSpeed = 100;
        DialogScreen.insetX = 10;
        DialogScreen.insetY = 10;
    }
    
    /**
     * Stays true through the closing animation.
     */
    public static boolean isVisible() {
        return DialogScreen.visible;
    }
    
    public static boolean isConfirmed() {
        return DialogScreen.confirmed;
    }
    
    public static boolean isCancelled() {
        return DialogScreen.cancelled;
    }
    
    public static boolean isDone() {
        return DialogScreen.doneFlag;
    }
    
    public static boolean isClosing() {
        return DialogScreen.closing;
    }
    
    public static boolean isOpening() {
        return DialogScreen.opening;
    }
    
    /**
     * Clears the result flags and frees the close-key touch slot and slot 53; call it after
     * reading a result and before the next dialog, so an old confirm or cancel is not seen again.
     */
    public static void reset() {
        DialogScreen.busy = false;
        DialogScreen.doneFlag = false;
        MainCanvas.releaseSlot(DialogScreen.closeKey);
        DialogScreen.closeKey = 268435455;
        DialogScreen.confirmed = false;
        DialogScreen.cancelled = false;
        MainCanvas.releaseSlot(53);
        clearState();
    }
    
    private static boolean noMoreItems() {
        if (DialogScreen.pageIndex > DialogScreen.items.length - 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Moves to the next page by closing the panel; paint reopens it with that page when the
     * closing animation ends.
     */
    private static void advance() {
        if (noMoreItems()) {
            return;
        }
        ++DialogScreen.pageIndex;
        DialogScreen.closing = true;
        DialogScreen.settled = false;
    }
    
    private static void drawCursor(final Graphics graphics, final int x, final int y) {
        // Alternates image 0 and image 1 on even and odd frames for a blinking cursor, anchored at
        // its bottom centre (33 is HCENTER | BOTTOM).
        graphics.drawImage(MenuScreen.getImage(72, 0 + ((DialogScreen.frameCount % 2 == 0) ? 0 : 1)), x, y, 33);
    }
    
    public static void paint(final Graphics graphics) {
        if (!DialogScreen.visible) {
            return;
        }
        // In non-fixed mode the panel height is the text height plus both insets, but at least
        // three lines. For example, with fontHeight 15 and insetY 10, a one-line text
        // (targetHeight 30) gives 50, which is raised to 65.
        int maxWidth = DialogScreen.screenWidth;
        int maxHeight = DialogScreen.screenHeight;
        if (!DialogScreen.fixedSize) {
            if (maxHeight > DialogScreen.targetHeight + (DialogScreen.insetY << 1)) {
                maxHeight = DialogScreen.targetHeight + (DialogScreen.insetY << 1);
            }
            if (maxHeight < MainCanvas.fontHeight * 3 + (DialogScreen.insetY << 1)) {
                maxHeight = MainCanvas.fontHeight * 3 + (DialogScreen.insetY << 1);
            }
        }
        // Opening grows each side by a fifth of its target per paint. curHeight must exceed the
        // target before it clamps and sets settled, so with a target of 100 it goes 20, 40, 60,
        // 80, 100, then 120 clamped to 100, and the contents first appear on the sixth paint.
        if (DialogScreen.opening) {
            DialogScreen.settled = false;
            if ((DialogScreen.curWidth += maxWidth / 5) > maxWidth) {
                DialogScreen.curWidth = maxWidth;
            }
            if ((DialogScreen.curHeight += maxHeight / 5) > maxHeight) {
                DialogScreen.curHeight = maxHeight;
                DialogScreen.settled = true;
                DialogScreen.opening = false;
            }
        }
        else if (DialogScreen.closing) {
            // Closing shrinks by the same step until below zero and then hides the panel; in paged
            // mode it reopens with the next item if one remains.
            DialogScreen.settled = false;
            if ((DialogScreen.curWidth -= maxWidth / 5) < 0) {
                DialogScreen.curWidth = 0;
            }
            if ((DialogScreen.curHeight -= maxHeight / 5) < 0) {
                DialogScreen.curHeight = 0;
                DialogScreen.closing = false;
                switch (DialogScreen.mode) {
                    default: {
                        DialogScreen.visible = false;
                        break;
                    }
                    case 4: {
                        if (noMoreItems()) {
                            DialogScreen.visible = false;
                            break;
                        }
                        if (!noMoreItems()) {
                            DialogScreen.frameCount = 0;
                            DialogScreen.opening = true;
                            DialogScreen.closing = false;
                            DialogScreen.settled = false;
                            DialogScreen.visible = true;
                            // Later pages wrap at screenWidth - 2*insetX - 6, which is 214 with
                            // the defaults and wider than the width the start methods use.
                            setupText((String) DialogScreen.items[DialogScreen.pageIndex], DialogScreen.screenWidth - (DialogScreen.insetX << 1) - 6, DialogScreen.screenHeight - (DialogScreen.insetY << 1));
                            DialogScreen.targetHeight = DialogScreen.dialogBox.count * MainCanvas.fontHeight + MainCanvas.fontHeight;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // The panel is centred in a fixed 240 by 320 area whatever screenWidth and screenHeight
        // hold.
        final int left = (240 - DialogScreen.curWidth) / 2;
        final int top = (320 - DialogScreen.curHeight) / 2;
        // Fetches images 0 and 1 of pack 75 through its cache before the frame is drawn; the
        // returned images are not used here.
        final BinFile resource = ResourceCache.getResource(75);
        resource.getCachedImage(0);
        resource.getCachedImage(1);
        MenuScreen.drawPanelFrame(graphics, DialogScreen.backgroundColor, left, top, DialogScreen.curWidth, DialogScreen.curHeight, DialogScreen.borderColor, DialogScreen.insetX - 2, DialogScreen.insetY - 2);
        // Until the panel is fully open, only the frame is drawn and no input is read.
        if (!DialogScreen.settled) {
            return;
        }
        int textTop = top + DialogScreen.insetY;
        final int textX = left + DialogScreen.insetX + DialogScreen.insetX / 2;
        // When the minimum height made the panel taller than the text, the text block is instead
        // centred vertically in the 320-pixel area.
        if (DialogScreen.targetHeight + (DialogScreen.insetY << 1) < maxHeight) {
            textTop = (320 - DialogScreen.targetHeight) / 2;
        }
        final int textY = textTop + DialogScreen.insetY / 2;
    modes:
        switch (DialogScreen.mode) {
            case 3: {
                // The number picker draws left and right arrows at x 88 to 92 and 148 to 152, with
                // touch slots -3 and -4 over them and the value centred at x 120 above the item
                // lines.
                final int arrowY = textY + 9 + 5;
                graphics.drawLine(92, arrowY, 92, arrowY - 6);
                graphics.drawLine(91, arrowY, 88, arrowY - 3);
                graphics.drawLine(88, arrowY - 3, 91, arrowY - 6);
                graphics.drawLine(148, arrowY, 148, arrowY - 6);
                graphics.drawLine(149, arrowY, 152, arrowY - 3);
                graphics.drawLine(152, arrowY - 3, 149, arrowY - 6);
                MainCanvas.setSlot(-3, 72, arrowY - 16 - 3, 32, 32);
                MainCanvas.setSlot(-4, 136, arrowY - 16 - 3, 32, 32);
                graphics.drawString(new StringBuffer().append("").append(DialogScreen.selected).toString(), 120, textY, 17);
                int lineY = textY + (MainCanvas.fontHeight + 5);
                for (int i = 0; i < DialogScreen.items.length; ++i) {
                    graphics.drawString((String) DialogScreen.items[i], 120, lineY, 17);
                    lineY += MainCanvas.fontHeight;
                }
                // Reads pendingKey once the canvas has been idle for more than 3 frames, otherwise
                // previousKey. -7 cancels and -6 confirms, releasing the arrow slots; 52 and 54
                // (KEY_NUM4, KEY_NUM6) or the arrows adjust the value, and any other key returns.
                switch ((MainCanvas.idleFrames > 3) ? MainCanvas.pendingKey : MainCanvas.previousKey) {
                    case -7: {
                        DialogScreen.cancelled = true;
                        MainCanvas.releaseSlot(-3);
                        MainCanvas.releaseSlot(-4);
                        endDialog();
                        GameLogic.playSoundEffect(1);
                        break;
                    }
                    case -6: {
                        DialogScreen.confirmed = true;
                        MainCanvas.releaseSlot(-3);
                        MainCanvas.releaseSlot(-4);
                        endDialog();
                        GameLogic.playSoundEffect(1);
                        break modes;
                    }
                    case -4:
                    case 54: {
                        if (++DialogScreen.selected > 0) {
                            DialogScreen.selected = 0;
                        }
                        GameLogic.playSoundEffect(0);
                        break modes;
                    }
                    case -3:
                    case 52: {
                        if (--DialogScreen.selected < 0) {
                            DialogScreen.selected = 0;
                        }
                        GameLogic.playSoundEffect(0);
                        break modes;
                    }
                    default:
                        return;
                }
                break;
            }
            case 1: {
                // One-line text is centred at x 120 (anchor 17, HCENTER | TOP); longer text starts
                // at textX (anchor 20, LEFT | TOP).
                dialogBox.drawText(dialogBox.count <= 1 ? 120 : textX, textY, dialogBox.count <= 1 ? 17 : 20, 1, true, true, 0, null);
                graphics.setColor(DialogScreen.textColor);
                final int rightX = left + maxWidth - DialogScreen.insetX;
                // The two labels sit on the bottom line, the left one anchored LEFT | BOTTOM (36)
                // and the right one RIGHT | BOTTOM (40).
                graphics.drawString(DialogScreen.textLeft, textX, top + maxHeight - DialogScreen.insetY - 1, 36);
                graphics.drawString(DialogScreen.textRight, rightX, top + maxHeight - DialogScreen.insetY - 1, 40);
                // Touch slots 9232 and 9233 split the screen between y 80 and 240 into left and
                // right halves, which confirm and cancel just as the -6 and -7 keys do.
                MainCanvas.setSlot(9232, 0, 80, 120, 160);
                MainCanvas.setSlot(9233, 120, 80, 120, 160);
                switch (MainCanvas.previousKey) {
                    case -7:
                    case 9233: {
                        DialogScreen.cancelled = true;
                        DialogScreen.doneFlag = true;
                        MainCanvas.releaseSlot(9232);
                        MainCanvas.releaseSlot(9233);
                        endDialog();
                        GameLogic.playSoundEffect(1);
                        break;
                    }
                    case -6:
                    case 9232: {
                        DialogScreen.confirmed = true;
                        DialogScreen.doneFlag = true;
                        MainCanvas.releaseSlot(9232);
                        MainCanvas.releaseSlot(9233);
                        endDialog();
                        GameLogic.playSoundEffect(1);
                        break modes;
                    }
                    default:
                        return;
                }
                break;
            }
            case 2: {
                // Each item is drawn on its own line, in selColor when selected and itemColor
                // otherwise. 56/-2 and 50/-1 (KEY_NUM8, KEY_NUM2) move down and up with
                // wrap-around, and 53/-5 confirms.
                int lineY = textTop + DialogScreen.insetY / 2;
                for (int j = 0; j < DialogScreen.items.length; ++j) {
                    graphics.setColor((j == DialogScreen.selected) ? DialogScreen.selColor : DialogScreen.itemColor);
                    graphics.drawString((String) DialogScreen.items[j], 120, lineY, 17);
                    lineY += MainCanvas.fontHeight;
                }
                switch (MainCanvas.previousKey) {
                    case -5:
                    case 53: {
                        DialogScreen.confirmed = true;
                        endDialog();
                        GameLogic.playSoundEffect(1);
                        break;
                    }
                    case -2:
                    case 56: {
                        if (++DialogScreen.selected > DialogScreen.items.length - 1) {
                            DialogScreen.selected = 0;
                        }
                        GameLogic.playSoundEffect(0);
                        return;
                    }
                    case -1:
                    case 50: {
                        if (--DialogScreen.selected < 0) {
                            DialogScreen.selected = DialogScreen.items.length - 1;
                        }
                        GameLogic.playSoundEffect(0);
                        return;
                    }
                    default:
                        break;
                }
                break;
            }
            case 0: {
                dialogBox.drawText(dialogBox.count <= 1 ? 120 : textX, textY, dialogBox.count <= 1 ? 17 : 20, 1, true, true, 0, null);
                // The closing touch slot depends on closeKey: 268435454 covers the lower-left
                // quarter of the panel, 268435453 the lower-right quarter, any other set key the
                // whole panel, and with no close key slot -5 covers the whole panel.
                drawCursor(graphics, left + DialogScreen.curWidth - 15, top + DialogScreen.curHeight - 5);
                if (DialogScreen.closeKey != 268435455) {
                    final int closeKey = DialogScreen.closeKey;
                    if (closeKey == 268435454) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left, top + DialogScreen.curHeight / 2, DialogScreen.curWidth / 2, DialogScreen.curHeight / 2);
                    }
                    else if (closeKey == 268435453) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left + DialogScreen.curWidth / 2, top + DialogScreen.curHeight / 2, DialogScreen.curWidth / 2, DialogScreen.curHeight / 2);
                    }
                    else if (268435455 != closeKey) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left, top, DialogScreen.curWidth, DialogScreen.curHeight);
                    }
                }
                else {
                    MainCanvas.setSlot(-5, left, top, DialogScreen.curWidth, DialogScreen.curHeight);
                }
                // frameCount counts only paints made while settled, because unsettled paints
                // return earlier.
                ++DialogScreen.frameCount;
                // A timeoutFrames of -1 means wait for a key. Input is ignored for the first 2 frames so
                // a press that opened the dialog does not also close it.
                if (DialogScreen.timeoutFrames == -1) {
                    if (DialogScreen.frameCount > 2) {
                        // closeKey 268435454, which the start methods set, closes on -5, 53
                        // (KEY_NUM5), 103 or its own slot; 268435453 closes on -7 or its slot; any
                        // other close key needs that exact code; with no close key, any key
                        // closes.
                        if (DialogScreen.closeKey != 268435455) {
                            if (DialogScreen.closeKey == 268435454) {
                                switch (MainCanvas.previousKey) {
                                    case -5:
                                    case 53:
                                    case 103:
                                    case 268435454: {
                                        DialogScreen.doneFlag = true;
                                        endDialog();
                                        GameLogic.playSoundEffect(1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (DialogScreen.closeKey == 268435453) {
                                switch (MainCanvas.previousKey) {
                                    case -7:
                                    case 268435453: {
                                        endDialog();
                                        DialogScreen.doneFlag = true;
                                        GameLogic.playSoundEffect(1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (MainCanvas.previousKey == DialogScreen.closeKey) {
                                endDialog();
                                DialogScreen.doneFlag = true;
                                GameLogic.playSoundEffect(1);
                                return;
                            }
                        }
                        else if (MainCanvas.previousKey != 268435455) {
                            endDialog();
                            DialogScreen.doneFlag = true;
                            GameLogic.playSoundEffect(1);
                        }
                    }
                    return;
                }
                // Otherwise the dialog stays until timeoutFrames have passed or any key is pressed.
                if (DialogScreen.frameCount < DialogScreen.timeoutFrames && MainCanvas.previousKey == 268435455) {
                    break;
                }
                // With timeoutFrames 30 and no key pressed, frameCount reaches 30 on the thirtieth
                // settled paint and the dialog closes; with 0 it closes on the first.
                endDialog();
                DialogScreen.doneFlag = true;
                GameLogic.playSoundEffect(1);
                return;
            }
            case 4: {
                // Paged mode takes the same keys and timeout as mode 0, plus -6 for closeKey
                // 268435454. While items remain, an input or timeout moves to the next page
                // through advance; only after the last page does it set doneFlag and close.
                dialogBox.drawText(dialogBox.count <= 1 ? 120 : textX, textY, dialogBox.count <= 1 ? 17 : 20, 1, true, true, 0, null);
                drawCursor(graphics, left + DialogScreen.curWidth - 13, top + DialogScreen.curHeight - 3);
                if (DialogScreen.closeKey != 268435455) {
                    final int closeKey = DialogScreen.closeKey;
                    if (closeKey == 268435454) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left, top + DialogScreen.curHeight / 2, DialogScreen.curWidth / 2, DialogScreen.curHeight / 2);
                    }
                    else if (closeKey == 268435453) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left + DialogScreen.curWidth / 2, top + DialogScreen.curHeight / 2, DialogScreen.curWidth / 2, DialogScreen.curHeight / 2);
                    }
                    else if (268435455 != closeKey) {
                        MainCanvas.setSlot(DialogScreen.closeKey, left, top, DialogScreen.curWidth, DialogScreen.curHeight);
                    }
                }
                else {
                    MainCanvas.setSlot(-5, left, top, DialogScreen.curWidth, DialogScreen.curHeight);
                }
                ++DialogScreen.frameCount;
                if (DialogScreen.timeoutFrames == -1) {
                    if (DialogScreen.frameCount > 2) {
                        if (DialogScreen.closeKey != 268435455) {
                            if (DialogScreen.closeKey == 268435454) {
                                switch (MainCanvas.previousKey) {
                                    case -6:
                                    case -5:
                                    case 53:
                                    case 103:
                                    case 268435454: {
                                        if (noMoreItems()) {
                                            DialogScreen.doneFlag = true;
                                            endDialog();
                                        }
                                        else {
                                            advance();
                                        }
                                        GameLogic.playSoundEffect(1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (DialogScreen.closeKey == 268435453) {
                                switch (MainCanvas.previousKey) {
                                    case -7:
                                    case 268435453: {
                                        if (noMoreItems()) {
                                            DialogScreen.doneFlag = true;
                                            endDialog();
                                        }
                                        else {
                                            advance();
                                        }
                                        GameLogic.playSoundEffect(1);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (MainCanvas.previousKey == DialogScreen.closeKey) {
                                if (noMoreItems()) {
                                    DialogScreen.doneFlag = true;
                                    endDialog();
                                    GameLogic.playSoundEffect(1);
                                    return;
                                }
                                advance();
                                GameLogic.playSoundEffect(1);
                                return;
                            }
                        }
                        else if (MainCanvas.previousKey != 268435455) {
                            if (noMoreItems()) {
                                DialogScreen.doneFlag = true;
                                endDialog();
                                GameLogic.playSoundEffect(1);
                                return;
                            }
                            advance();
                            GameLogic.playSoundEffect(1);
                        }
                    }
                    return;
                }
                if (DialogScreen.frameCount < DialogScreen.timeoutFrames && MainCanvas.previousKey == 268435455) {
                    break;
                }
                if (noMoreItems()) {
                    DialogScreen.doneFlag = true;
                    endDialog();
                    GameLogic.playSoundEffect(1);
                    return;
                }
                advance();
                GameLogic.playSoundEffect(1);
                return;
            }
        }
    }
    
    /**
     * Reads the message from the stream and opens a mode 0 dialog with close key 268435454, after
     * clearing every MainCanvas touch slot. timeoutFrames -1 waits for a key; otherwise the dialog
     * closes after that many settled frames or on any key.
     */
    public static void start(final DataInputStream dataInputStream, final int timeoutFrames) {
        MainCanvas.resetSlots();
        clearState();
        DialogScreen.closeKey = 268435454;
        DialogScreen.doneFlag = false;
        DialogScreen.mode = 0;
        ++DialogScreen.depth;
        DialogScreen.frameCount = 0;
        DialogScreen.timeoutFrames = timeoutFrames;
        DialogScreen.opening = true;
        DialogScreen.closing = false;
        DialogScreen.settled = false;
        DialogScreen.visible = true;
        // Wrap width leaves three insetX margins and 6 pixels; with width 240 and insetX 10
        // that is 204.
        final int width = DialogScreen.screenWidth - DialogScreen.insetX * 3 - 6;
        final int height = DialogScreen.screenHeight - (DialogScreen.insetY << 1);
        DialogScreen.dialogBox.load(dataInputStream);
        DialogScreen.dialogBox.layout(width, height, "\n", "$", false, false);
        // The target height adds one spare line to the wrapped text: 3 lines at fontHeight 15 give
        // 60.
        DialogScreen.targetHeight = DialogScreen.dialogBox.count * MainCanvas.fontHeight + MainCanvas.fontHeight;
        GameLogic.playSoundEffect(2);
    }
    
    /**
     * Same as start, but the message comes from a String.
     */
    public static void startWithText(final String text, final int timeoutFrames) {
        MainCanvas.resetSlots();
        clearState();
        DialogScreen.closeKey = 268435454;
        DialogScreen.doneFlag = false;
        DialogScreen.mode = 0;
        ++DialogScreen.depth;
        DialogScreen.frameCount = 0;
        DialogScreen.timeoutFrames = timeoutFrames;
        DialogScreen.opening = true;
        DialogScreen.closing = false;
        DialogScreen.settled = false;
        DialogScreen.visible = true;
        setupText(text, DialogScreen.screenWidth - DialogScreen.insetX * 3 - 6, DialogScreen.screenHeight - (DialogScreen.insetY << 1));
        DialogScreen.targetHeight = DialogScreen.dialogBox.count * MainCanvas.fontHeight + MainCanvas.fontHeight;
        GameLogic.playSoundEffect(2);
    }
    
    /**
     * Opens a mode 1 prompt with text above two labels on the bottom line. It has no timeout, ends
     * only on its confirm or cancel inputs, and sets confirmed or cancelled along with doneFlag.
     */
    public static void startTwoLines(final String text, final String leftText, final String rightText) {
        MainCanvas.resetSlots();
        clearState();
        DialogScreen.doneFlag = false;
        DialogScreen.mode = 1;
        ++DialogScreen.depth;
        DialogScreen.opening = true;
        DialogScreen.closing = false;
        DialogScreen.settled = false;
        DialogScreen.visible = true;
        DialogScreen.textLeft = leftText;
        DialogScreen.textRight = rightText;
        setupText(text, DialogScreen.screenWidth - DialogScreen.insetX * 3 - 6, DialogScreen.screenHeight - (DialogScreen.insetY << 1));
        // Two spare lines, one of them for the label row: 2 lines at fontHeight 15 give 60.
        DialogScreen.targetHeight = DialogScreen.dialogBox.count * MainCanvas.fontHeight + (MainCanvas.fontHeight << 1);
        GameLogic.playSoundEffect(2);
    }
    
    private static void clearState() {
        DialogScreen.busy = false;
        DialogScreen.pageIndex = 0;
    }
    
    /**
     * Starts the closing animation; paint clears visible once the panel has shrunk to nothing.
     * Also clears the close key and every touch slot.
     */
    private static void endDialog() {
        DialogScreen.closeKey = 268435455;
        --DialogScreen.depth;
        DialogScreen.frameCount = 0;
        DialogScreen.closing = true;
        DialogScreen.settled = false;
        MainCanvas.resetSlots();
        clearState();
    }
    
    /**
     * Replaces the TextBox contents with the string and wraps it to width by height with the same
     * layout arguments start uses.
     */
    private static void setupText(final String text, final int width, final int height) {
        DialogScreen.dialogBox.setText(text);
        DialogScreen.dialogBox.layout(width, height, "\n", "$", false, false);
    }
}
