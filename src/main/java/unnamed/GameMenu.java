/*
 * Draws the game's menus and overlays for a 176x220 screen and acts on the key pressed in the same
 * frame: the loading bar, the HUD, the pause menu, the item shop, yes/no dialogs, the save/load
 * slot list, the level result screen, and the step to the next level. Each draw method is meant to
 * be called once per frame and reads Screen.keyCode itself. The pause menu, the dialog and the
 * empty-record panel share static animation state (current size, opening/closing/opened flags,
 * pendingAction, corner sizes). A reset method sets the targets and the opening flag, and each
 * frame grows or shrinks the panel. Input is taken only once the panel is fully open. The chosen
 * action runs only when the closing animation drops below zero height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most panel and flash state is static, so every instance and every panel method reads and writes
 * the same values, and only one animated panel can be in progress at a time.
 */
public final class GameMenu
{

    /**
     * Owning controller, used to reach gameWorld, its menu, music and item selection.
     */
    private GameController game;
    /**
     * Text block drawn by drawConfirm, which reads it through game.menu rather than through this
     * instance.
     */
    public StringTable uploadPrompt;
    /**
     * Created by initLoadingBar; drawLoading skips the bar while it is still null.
     */
    private Tile2 progressBar;
    /**
     * While positive, each HUD draw decrements it and shows the alert icon only when the new value
     * mod 4 is 2 or 3, so the icon is on for two frames and off for two. From 12 the values are 11
     * on, 10 on, 9 off, 8 off, and so on.
     */
    private static int badgeFlashTimer = 0;
    /**
     * Same blink rule as badgeFlashTimer, applied to the item frame in the HUD.
     */
    private static int boostFlashTimer = 0;
    /**
     * Same blink rule, applied to the ball count; both drawHud and drawLevelResult decrement it.
     */
    private static int ballFlashTimer = 0;
    /**
     * Absolute row index shared by the pause menu, the shop and the save slot list; drawDialog
     * also uses it as the slot number when saving or loading.
     */
    private int selectedIndex;
	/**
	 * Index of the first visible row; selectedIndex minus scrollOffset is the on-screen row.
	 */
	private int scrollOffset = 0;
    /**
     * Swings back and forth by one per frame; the direction flips once the magnitude exceeds 3, so
     * from 0 it goes 1, 2, 3, 4, then back down to -4.
     */
    private int bobOffset;
    private int bobDirection = 1;
    /**
     * Counts frames modulo 4 through the &3 mask.
     */
    private int frameCounter;
    /**
     * Indexed by the action code taken from the packed table in drawMainMenu, not by row; only
     * entries 1, 2, 3, 5 and 7 hold text.
     */
    private String menuLabels[] = {
        null, "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", null, "\u56de\u4e3b\u83dc\u5355", null, "\u8bfb\u53d6\u8bb0\u5f55"
    };
    /**
     * Cap on the panel's content height; each animated draw clamps the target height to this plus
     * twice cornerHeight.
     */
    public static int panelMaxHeight = 174;
    private static int cornerWidth = 10;
    public static int cornerHeight = 10;
    private static int slideLimit = 100;
    /**
     * Current animated width and height; being static, they keep whatever size the last panel left
     * them at.
     */
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Target size before clamping; the height is reduced to panelMaxHeight plus the two corners.
     */
    private static int panelTargetWidth = 176;
    private static int panelTargetHeight = 220;
    private static boolean busy = false;
    /**
     * Animation phase flags: opening grows the panel, closing shrinks it, and opened enables input
     * and content.
     */
    private static boolean isOpening;
    private static boolean isClosing;
    private static boolean isOpened;
    /**
     * True while the return-to-main-menu choice box from the pause menu is up; drawMainMenu then
     * only polls DialogBox.
     */
    private static boolean confirmPending = false;
    /**
     * Holds a row index or action code in drawMainMenu, and a soft key code (-6 or -7) in
     * drawDialog and renderEmpty. The value -1 means no action. A value set when closing starts
     * survives until the close animation ends, because nothing clears it while the panel is not
     * open.
     */
    private static int pendingAction = -1;
    /**
     * X of the scrolling tip text in the shop; it starts at 142, moves 4 px left per frame and
     * wraps to 176.
     */
    private int textScrollX;
    /**
     * Parallel to tipTexts; both are indexed by the shop's selectedIndex, 0 to 2.
     */
    private String itemNames[] = {
        "\u5f3a\u529b\u5f39\u5f13", "\u8865\u5145\u6c34\u7403", "\u589e\u52a0\u52a8\u529b"
    };
    private String tipTexts[] = {
        "\u6e29\u99a8\u63d0\u793a\uff1a\u5f00\u542f\u540e\u53ef\u63d0\u9ad8\u5f39\u5f13\u653b\u51fb\u529b\u548c\u653b\u51fb\u901f\u5ea6\uff0c\u5e76\u6c38\u4e45\u6301\u6709\uff01", "\u6e29\u99a8\u63d0\u793a\uff1a\u4e00\u6b21\u8d2d\u4e70\u53ef\u83b7\u5f9730\u4e2a\u6c34\u7403\uff01", "\u6e29\u99a8\u63d0\u793a\uff1a\u4e00\u6b21\u8d2d\u4e70\u53ef\u589e\u52a03\u6b21\u52a8\u529b!"
    };
    /**
     * Phase for drawAnimatedPanel: 0 opening, 1 open, 2 closing, 3 closed. It is returned to the
     * caller each frame.
     */
    private int state;
    private int extraOffset = 0;
    /**
     * Incremented per call; odd values pick image 1 and even values pick image 0.
     */
    private static int flickerCounter;
    /**
     * Set by showDialog. Below 7 it picks an image through dialogImageIds; 7 and up draw
     * dialogMessages[dialogType - 7]. It also selects the action run when drawDialog finishes
     * closing.
     */
    private static int dialogType;
    public static boolean dialogShowing;
    /**
     * Image indexes in resource 75 for dialog types 0 to 6.
     */
    private static final int dialogImageIds[] = {
        22, 49, 50, 51, 57, 63, 62
    };
    /**
     * Text for dialog types 7 and 8, laid out by showDialog.
     */
    private static final String dialogMessages[] = {
        "\u672a\u83b7\u5f97\u5f39\u5f13,\u662f\u5426\u7acb\u5373\u62e5\u6709\u5f3a\u529b\u5f39\u5f13\uff1f", "\u6c34\u7403\u7528\u5b8c\u4e86,\u662f\u5426\u7acb\u5373\u8865\u5145\u6c34\u7403\uff1f"
    };
    /**
     * Shared layout of the current text dialog; showDialog fills it and drawDialog draws it.
     */
    private static StringTable textLayout = new StringTable();
    /**
     * Three display lines for the selected save slot; created on first refresh.
     */
    private String recordSummaries[];
    /**
     * Frames since setResultRows; drives the staged reveal in drawLevelResult.
     */
    private int drawIndex;
    public int resultRows[][];

	public GameMenu(GameController game) {
		this.uploadPrompt = new StringTable();
		// Same start position that resetPanelAndScroll restores.
		this.textScrollX = 142;
		this.extraOffset = 0;
		this.scrollOffset = 0;
		this.game = game;
	}

    public final void initLoadingBar()
    {
        // A 100x16 tile on frame 0, drawn by drawLoading.
        progressBar = new Tile2(true);
        progressBar.setSize(100, 16);
        progressBar.setFrame(0);
        progressBar.setMode(1);
    }

    public final void drawLoading(Graphics g, int progress)
    {
        Screen.clear(0);
        Screen.clear(0x4bd9e8);
        if(progressBar != null)
            progressBar.paint(-32 + (240 * progress) / 100, 110, -1, 100, 0);
        // Only the printed percentage is capped at 100.
        GameController.drawOutlinedText(g, (new StringBuffer()).append("\u52a0\u8f7d\u4e2d...").append(progress <= 100 ? progress : 100).append("%").toString(), 88, 142, 17, 0xfff000, 0x155c66);
    }

    /**
     * Per-frame confirm screen. The -6 key switches to screen 33 and records the score with its
     * rank title; the -7 key moves on with advanceLevel.
     */
    public final void drawConfirm(Graphics g)
    {
        Screen.clear(0x4bd9e8);
        GameController.fillRoundRect(Screen.graphics, 12, 12, 152, 200 - Screen.fontHeight, 16, 16, 0xf8ffaa);
        g.setColor(0);
        game.menu.uploadPrompt.drawPage(20, 15 + Screen.fontHeight / 2, false, 2);
        GameController.drawLeftSoftkey("\u786e\u8ba4", 0);
        GameController.drawRightSoftkey("\u8fd4\u56de", 0);
        switch(Screen.keyCode)
        {
        case -6: // '\uFFFA'
            GameController.requestScreen(33);
            RecordLoader.loadRecord(GameController.score, GameController.getRankTitle(GameController.score));
            break;

        case -7: // '\uFFF9'
            game.menu.advanceLevel();
            break;
        }
    }

    /**
     * The x and y arguments are not used; the gauge is drawn at (14, 207). The fill is cropped to
     * power/maxPower of its width: power 5 of 10 on a 40 px fill shows 20 px. A maxPower of 0
     * throws ArithmeticException.
     */
    public static void drawPowerBar(Graphics g, int x, int y, int power, int maxPower)
    {
        Image gauge = getImage(85, 9);
        g.drawImage(gauge, 14, 187 + 20, 20);
        Image fill = getImage(85, 10);
        Screen.drawRegion(fill, 14, 207, 0, 0, (power * fill.getWidth()) / maxPower, gauge.getHeight());
    }

    /**
     * The x and y arguments are overwritten, so the HUD always starts at (1, 0). The anchor 20
     * used throughout is TOP|LEFT.
     */
    public final void drawHud(Graphics g, int x, int y, int ballLevel, int flightPower, int itemCount, int clockMinutes, 
            int clockSeconds, int topRank, int bottomRank)
    {
        y = 2;
        x = 5;
        x -= 4;
        y -= 2;
        g.drawImage(getImage(85, 2), x, y + 8, 20);
        x += 35;
        Image fill = getImage(85, 0);
        // The bar shows (flightPower - 1) tenths of the fill: flightPower 1 shows nothing, and 6
        // on a 60 px strip shows 30 px.
        Screen.drawRegion(fill, x, y + 16, 0, 0, ((flightPower - 1) * fill.getWidth()) / 10, fill.getHeight());
        Image level = getImage(85, 1);
        // Level overlay drawn over the same spot, ballLevel tenths wide minus 2 px.
        Screen.drawRegion(level, x, y + 16, 0, 0, ballLevel * level.getWidth() / 10 - 2, fill.getHeight());
        // Copies the last tenth of the fill strip to the bar's current end as a cap.
        Screen.drawRegion(fill, x + (flightPower - 1) * fill.getWidth() / 10, y + 16, 9 * fill.getWidth() / 10, 0, fill.getWidth() / 10, fill.getHeight());
        Image balls = getImage(85, 3);
        // The ball icon is the eleventh cell of an 11-cell strip; the count is drawn from the same
        // strip.
        Screen.drawRegion(balls, x, y + 32, balls.getWidth() * 10 / 11, 0, balls.getWidth() / 11, balls.getHeight());
        if(ballFlashTimer <= 0 || --ballFlashTimer % 4 > 1)
            SpriteDraw.drawNumber(balls, itemCount, 11, 0, x + 10, y + 32, 20);
        g.drawImage(getImage(85, 6), x, y, 20);
        Image nums = getImage(85, 7);
        int digitY = y + 3;
        int digitX = x + 17;
        int digitW = nums.getWidth() / 11;
        SpriteDraw.drawDigit(nums, clockMinutes / 10, 11, 0, digitX, digitY, 20);
        // Digit positions: minutes at 0 and digitW, the separator 6 px after that, and seconds
        // another 6 px on. With digitW 7 they land at 0, 7, 13, 19 and 26.
        int offset = digitW;
        SpriteDraw.drawDigit(nums, clockMinutes % 10, 11, 0, digitX + offset, digitY, 20);
        offset += 6;
        // separator glyph is the eleventh cell of the digit strip
        SpriteDraw.drawRegion(Screen.graphics, nums, digitX + offset, digitY, digitW * 10, 0, digitW, nums.getHeight(), 20);
        offset += 6;
        SpriteDraw.drawDigit(nums, clockSeconds / 10, 11, 0, digitX + offset, digitY, 20);
        SpriteDraw.drawDigit(nums, clockSeconds % 10, 11, 0, digitX + (offset + digitW), digitY, 20);
        x += 55;
        g.drawImage(getImage(85, 4), x, y + 2, 20);
        SpriteDraw.drawNumber(getImage(85, 5), topRank, 11, 0, x + 16, y + 4, 20);
        Image itemFrame = getImage(85, 8);
        if(boostFlashTimer <= 0 || --boostFlashTimer % 4 > 1)
            g.drawImage(itemFrame, x, y + 32, 20);
        SpriteDraw.drawNumber(getImage(85, 5), bottomRank, 11, 0, x + 16, y + 34, 20);
        if(Game.settings.showAlert)
        {
            Image noteIcon = getImage(75, 9);
            if(badgeFlashTimer <= 0 || --badgeFlashTimer % 4 > 1)
                g.drawImage(noteIcon, 174, 2, 24);
        }
        Image bar = getImage(75, 41);
        g.drawImage(bar, 3, 217 - bar.getHeight(), 20);
        // The assist button appears only while GameController.activeLevel is set.
        if(GameController.activeLevel)
            GameController.drawLeftButton(null, "\u63f4\u52a9", 0xfafba6, 0x146466);
    }

    /**
     * Twelve frames of blinking, six of them visible; once the timer reaches 0 the icon stays on.
     */
    public static void resetBadgeFlash()
    {
        badgeFlashTimer = 12;
    }

    public static void resetItemFlash()
    {
        boostFlashTimer = 12;
    }

    public static void resetBallFlash()
    {
        ballFlashTimer = 12;
    }

    /**
     * Resets the clip to the whole screen first. It fills the shadow shape, then an inner shape
     * inset by the arc sizes on each side, so the arc sizes double as the border width.
     */
    public static void drawRoundedPanel(Graphics painter, int fillColor, int x, int y, int w, int h, int shadowColor, int arcW, int arcH)
    {
        painter.setClip(0, 0, 176, 220);
        GameController.fillRoundRect(painter, x, y, w - 1, h - 1, arcW, arcH, shadowColor);
        GameController.fillRoundRect(painter, x + arcW, y + arcH, w - (arcW << 1), h - (arcH << 1), arcW, arcH, fillColor);
    }

    /**
     * Sets up the pause menu: 160 wide and 129 of content, which the draw clamps to 149 high. It
     * restarts the opening animation from the current size.
     */
    public final void resetPanelState()
    {
        selectedIndex = 0;
		scrollOffset = 0;
        isOpening = true;
        isClosing = false;
        isOpened = false;
        confirmPending = false;
        pendingAction = -1;
        panelTargetWidth = 160;
        panelTargetHeight = 220;
        panelMaxHeight = 129;
        cornerWidth = 10;
        cornerHeight = 10;
        slideLimit = 100;
    }

    /**
     * Per-frame pause menu. It animates, then reads keys once open, and runs the chosen action
     * after the close finishes. While a dialog from this class is up it does nothing.
     */
    public final void drawMainMenu(Graphics g)
    {
        if(dialogShowing)
            return;
        if(confirmPending)
        {
            // Waits until the choice box has finished closing. Confirm resets the panel and
            // switches the world to state 5. Cancel resets the panel, which reopens it, and plays
            // sound 0.
            if(!DialogBox.isClosing() && !dialogShowing)
                if(DialogBox.isConfirmed())
                {
                    confirmPending = false;
                    resetPanelState();
                    game.gameWorld.changeState((byte)5);
                    DialogBox.resetState();
                } else
                if(DialogBox.isCancelled())
                {
                    DialogBox.resetState();
                    confirmPending = false;
                    resetPanelState();
                    GameController.playSound(0);
                }
            return;
        }
        int maxW = panelTargetWidth;
        int maxH = panelTargetHeight;
        // Height clamp: with panelMaxHeight 129 and corners 10, maxH = min(220, 149), but never
        // below three font lines plus the corners.
        if(maxH > panelMaxHeight + (cornerHeight << 1))
            maxH = panelMaxHeight + (cornerHeight << 1);
        if(maxH < Screen.fontHeight * 3 + (cornerHeight << 1))
            maxH = Screen.fontHeight * 3 + (cornerHeight << 1);
        if(isOpening)
        {
            isOpened = false;
            // Grows by a fifth of the target each frame. From 0 the heights go 29, 58, 87, 116,
            // 145, then 174, which is clamped to 149 and marks the panel opened on the sixth
            // frame.
            if((panelWidth += maxW / 5) > maxW)
                panelWidth = maxW;
            if((panelHeight += maxH / 5) > maxH)
            {
                panelHeight = maxH;
                isOpened = true;
                isOpening = false;
            }
        } else
        if(isClosing)
        {
            isOpened = false;
            if((panelWidth -= maxW / 5) < 0)
                panelWidth = 0;
            // The action runs only once the height goes below zero. From 149 that takes six
            // frames: 120, 91, 62, 33, 4, -25.
            if((panelHeight -= maxH / 5) < 0)
            {
                panelHeight = 0;
                isClosing = false;
                switch(pendingAction)
                {
                case 1: // '\001'
                    // Resumes without calling resetPanelState, so the flags stay closed and the
                    // size stays at zero.
                    game.gameWorld.resumeGame(1);
                    pendingAction = -1;
                    break;

                case 2: // '\002'
                    GameController.requestScreen(16);
                    resetPanelState();
                    pendingAction = -1;
                    break;

                case 3: // '\003'
                    GameController.requestScreen(3);
                    resetPanelState();
                    pendingAction = -1;
                    break;

                case 4: // '\004'
                    GameController.requestScreen(15);
                    resetPanelState();
                    pendingAction = -1;
                    break;

                case 5: // '\005'
                    // Opens a yes/no box and sets confirmPending, so the top of this method
                    // handles the answer on later frames.
                    confirmPending = true;
                    GameController.stopSound();
                    DialogBox.openChoice("\u662f\u5426\u8981\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", "\u662f", "\u5426");
                    pendingAction = -1;
                    break;

                // While Game.isBlocked() is true, pendingAction keeps 7, isClosing is set again so
                // the action is retried on the next frame, and resetPanelState is not called.
                case 7: // '\007'
                    if(!Game.isBlocked())
                    {
                        GameController.requestScreen(18);
                        resetPanelState();
                        pendingAction = -1;
                    } else
                    {
                        isClosing = true;
                    }
                    break;
                }
            }
        }
        // Centers the panel on the 176x220 screen; width 160 gives x 8.
        int panelX = (176 - panelWidth) / 2;
        int panelY = (220 - panelHeight) / 2;
        ImageResource res = ResourceCache.getResource(75);
        res.loadImage(0);
        res.loadImage(1);
        drawRoundedPanel(g, 0xf8ffaa, panelX, panelY, panelWidth, panelHeight, 0xd7ff2d, cornerWidth, cornerHeight);
        // Content and keys are handled only once the panel is fully open.
        if(!isOpened)
            return;
        // Clears the choice for this frame; a value chosen below is kept through the closing
        // frames, which return before this line.
        pendingAction = -1;
        switch(Screen.keyCode)
        {
        // The -7 key closes straight to action 1 and returns before the table lookup.
        case -7: // '\uFFF9'
            pendingAction = 1;
            isClosing = true;
            isOpened = false;
            GameController.startCooldown(1);
            return;

        case -6: // '\uFFFA'
        case -5: // '\uFFFB'
        case 53: // '5'
            // Stores the row index; the lookup below turns it into an action code.
            pendingAction = selectedIndex;
            GameController.startCooldown(1);
            break;

        case -2: 
        case 56: // '8'
            // Moves down with wrap-around over five rows. All five fit on screen, so wrapping to 0
            // resets the scroll.
            selectedIndex = Screen.nextIndex(selectedIndex, 5, true);
            if(selectedIndex == 0)
            {
				scrollOffset = 0;
            } else
            if(selectedIndex >= scrollOffset + 5)
            {
                scrollOffset++;
            }
            GameController.startCooldown(0);
            break;

        case -1: 
        case 50: // '2'
			// Moves up with wrap-around; wrapping to the last row resets the scroll, since all
			// five rows are visible.
			this.selectedIndex = Screen.previousIndex(this.selectedIndex, 5, true);
			if (this.selectedIndex == 4) {
				this.scrollOffset = 0;
			} else if ((this.scrollOffset > 0) && (this.scrollOffset > this.selectedIndex)) {
				this.scrollOffset--;
			}

			GameController.startCooldown(0);
			break;
		}

			// Codes 4096 to 4127 pick a row directly as keyCode - 4096 + scrollOffset. Picking the
			// row that is already selected activates it; any other row is only selected.
			if ((Screen.keyCode >= 4096) && (Screen.keyCode <= 4127)) {
          int old = selectedIndex;
          this.selectedIndex = (Screen.keyCode - 4096 + this.scrollOffset);

			if (this.selectedIndex == old) {
            this.pendingAction = this.selectedIndex;
            GameController.startCooldown(0);
          } else
            GameController.startCooldown(1);
        }
        if(pendingAction >= 0)
        {
            // each row's action code is one 4-bit nibble of 340593L
            pendingAction = (int)(340593L >> (scrollOffset + pendingAction << 2) & 0xfL);
            isClosing = true;
            isOpened = false;
        }
        frameCounter++;
        frameCounter &= 3;
        int startY = 60;
        ResourceCache.getResource(82);
        bobOffset += bobDirection;
        if(Math.abs(bobOffset) > 3)
            bobDirection = -bobDirection;
        // Five rows 20 px apart from y 60. The selected row gets an 88 px bar centered on x 88,
        // and each label comes from menuLabels through the same packed code.
        for(int i = 0; i < 5; i++)
        {
            int actionCode = (int)(340593L >> (scrollOffset + i << 2) & 0xfL);
            g.setColor(0);
            if(selectedIndex == i + scrollOffset)
            {
                GameController.drawPanel(g, 44, startY - 1, 88, 22, 1, 1, 0x788d, 0xffff39);
            }
            GameController.drawOutlinedText(g, menuLabels[actionCode], 88, startY, 17, 0xffffff, 0);
            startY += 20;
        }
        GameController.drawLeftButton(getImage(75, 12), "\u8fd4\u56de", 0xfafba6, 0x146466);
        GameController.drawRightButton(getImage(75, 19), "\u786e\u5b9a", 0xfafba6, 0x146466);
    }

    /**
     * Same setup as resetPanelState, plus it restarts the shop tip scroll at 142.
     */
    public final void resetPanelAndScroll()
    {
		this.scrollOffset = 0;
        selectedIndex = 0;
        isOpening = true;
        isClosing = false;
        isOpened = false;
        confirmPending = false;
        pendingAction = -1;
        panelTargetWidth = 160;
        panelTargetHeight = 220;
        panelMaxHeight = 129;
        cornerWidth = 10;
        cornerHeight = 10;
        slideLimit = 100;
        textScrollX = 142;
    }

    /**
     * Per-frame item shop with three rows and a scrolling tip for the selected item. Buying sets
     * game.itemType to the row plus one and switches to screen 122.
     */
    public final void drawShopMenu(Graphics g)
    {
        if(dialogShowing)
            return;
        Screen.clear(0x4bd9e8);
        GameController.drawOutlinedText(g, "\u63f4\u52a9", 88, 3, 17, 0, 0xffffff);
        pendingAction = -1;
        switch(Screen.keyCode)
        {
        // The -7 key resumes the game and returns to screen 6 at once.
        case -7: // '\uFFF9'
            game.gameWorld.resumeGame(1);
            GameController.requestScreen(6);
            pendingAction = -1;
            return;

        case -6: // '\uFFFA'
        case -5: // '\uFFFB'
        case 53: // '5'
            switch(selectedIndex)
            {
            default:
                break;

            case 0: // '\0'
                // Item 0 can be bought only while GameController.reviveFlag is false; otherwise a
                // 20-frame text box is shown.
                if(!GameController.reviveFlag)
                {
                    game.itemType = 1;
                    GameController.requestScreen(122);
                } else
                {
                    DialogBox.openText("\u60a8\u5df2\u8d2d\u4e70!", 20);
                }
                break;

            case 1: // '\001'
                game.itemType = 2;
                GameController.requestScreen(122);
                break;

            case 2: // '\002'
                game.itemType = 3;
                GameController.requestScreen(122);
                break;
            }
            break;

        case -2: 
        case 56: // '8'
            // Each move restarts the tip scroll, so the new tip begins at the same x.
            textScrollX = 142;
            selectedIndex = Screen.nextIndex(selectedIndex, 3, true);
            if(selectedIndex == 0)
            {
				scrollOffset = 0;
            } else
            if(selectedIndex >= scrollOffset + 3)
            {
                scrollOffset++;
            }
            break;

        case -1: 
        case 50: // '2'
            textScrollX = 142;
            selectedIndex = Screen.previousIndex(selectedIndex, 3, true);
            if(selectedIndex == 2)
            {
				scrollOffset = 0;
            } else
            if((scrollOffset > 0) && (scrollOffset > selectedIndex))
            {
                scrollOffset--;
            }
            break;
        }
        if((Screen.keyCode >= 4096) && (Screen.keyCode <= 4127))
        {
			int old = selectedIndex;
			this.selectedIndex = (Screen.keyCode - 4096 + this.scrollOffset);
			if (this.selectedIndex == old) {
				pendingAction = selectedIndex;
			}
        }
        if(pendingAction >= 0)
        {
            pendingAction = (int)(340593L >> (scrollOffset + pendingAction << 2) & 0xfL);
            isClosing = true;
            isOpened = false;
        }
        frameCounter++;
        frameCounter &= 3;
        int startY = 60;
        bobOffset += bobDirection;
        if(Math.abs(bobOffset) > 3)
            bobDirection = -bobDirection;
        // Rows at y 60, 80 and 100, left-anchored at x 71; the selected row's outline is red. The
        // setColor calls are overridden by drawOutlinedText's own colors.
        for(int i = 0; i < 3; i++)
        {
            g.setColor(0);
            if(i == 0)
                g.setColor(0xff0000);
            else
                g.setColor(0xffffff);
            GameController.drawOutlinedText(g, itemNames[i], 71, startY, 20, 0xffffff, selectedIndex != i ? 0 : 0xff0000);
            startY += 20;
        }

        // The tip box sits 32 px below the last row, at y 152, and the text is clipped to a 136x18
        // area inside it.
        GameController.fillRoundRect(Screen.graphics, 15, startY + 32, 146, 22, 16, 16, 0xf8ffaa);
        String text = tipTexts[selectedIndex];
        int clipX = 20;
        int clipY = startY + 32 + 2;
        int clipW = 136;
        int clipH = 18;
        // tips wider than the box scroll to the left and wrap around
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(0);
        // A tip that fits is centered on x 88. A wider one moves 4 px left each frame and restarts
        // at 176 once it is fully off the left edge. A 300 px tip starting at 142 wraps after 111
        // frames, at x -302.
        if(Screen.font.stringWidth(text) <= clipW)
        {
            g.drawString(text, 88, clipY, 17);
        } else
        {
            g.drawString(text, textScrollX, clipY, 20);
            textScrollX -= 4;
            if(textScrollX < -Screen.font.stringWidth(text))
                textScrollX = 176;
        }
        // Restores the full-screen clip so the buttons drawn next are not cut off.
        g.setClip(0, 0, 176, 220);
        GameController.drawLeftButton(getImage(75, 12), "\u8fd4\u56de", 0xfafba6, 0x146466);
        GameController.drawRightButton(getImage(75, 19), "\u786e\u5b9a", 0xfafba6, 0x146466);
    }

    /**
     * Its width, height and corner values are overwritten by setState(0), so the effective setup
     * is width 176, corners 8 and content height 56.
     */
    public final void startOpen()
    {
        isOpening = true;
        isClosing = false;
        isOpened = false;
        confirmPending = false;
        pendingAction = -1;
        panelTargetWidth = 200;
        panelMaxHeight = 110;
        cornerWidth = 10;
        cornerHeight = 10;
        slideLimit = 100;
        setState(0);
    }

    /**
     * State 0 restarts the opening with compact sizes. States 1 to 3 only flip the flags for open,
     * closing and closed. Any other value is stored with no flag change.
     */
    public final void setState(int newState)
    {
        state = newState;
        switch(state)
        {
        case 0: // '\0'
            isOpening = true;
            isClosing = false;
            isOpened = false;
            confirmPending = false;
            pendingAction = -1;
            panelTargetWidth = 176;
            cornerWidth = 8;
            cornerHeight = 8;
            // 36 + 16 + 4 = 56.
            panelMaxHeight = 36 + (cornerHeight << 1) + 4;
            slideLimit = 100;
            break;

        case 1: // '\001'
            isOpened = true;
            isOpening = false;
            break;

        case 2: // '\002'
            isClosing = true;
            isOpened = false;
            break;

        case 3: // '\003'
            isClosing = false;
            break;
        }
    }

    /**
     * Steps a compact panel a quarter of its target per frame and returns the current state, so
     * callers can detect 3 once it has closed. The height argument shifts the panel down by half
     * its value.
     */
    public final int drawAnimatedPanel(Graphics g, int width, int height, boolean immediate)
    {
        int targetW = panelTargetWidth;
        int targetH = panelTargetHeight;
        // After setState(0) the target height becomes min(220, 56 + 16) = 72, and never less than
        // 36 + 16.
        if(targetH > panelMaxHeight + (cornerHeight << 1))
            targetH = panelMaxHeight + (cornerHeight << 1);
        if(targetH < 36 + (cornerHeight << 1))
            targetH = 36 + (cornerHeight << 1);
        if(isOpening)
        {
            isOpened = false;
            if((panelWidth += targetW / 4) > targetW)
                panelWidth = targetW;
            // From 0 the heights go 18, 36, 54, 72, then 90, which is clamped to 72 and sets state
            // 1 on the fifth frame.
            if((panelHeight += targetH / 4) > targetH)
            {
                panelHeight = targetH;
                setState(1);
            }
        } else
        if(isClosing)
        {
            isOpened = false;
            if((panelWidth -= targetW / 4) < 0)
                panelWidth = 0;
            if((panelHeight -= targetH / 4) < 0)
            {
                panelHeight = 0;
                setState(3);
            }
        }
        int panelX = (176 - panelWidth) / 2;
        int panelY = (220 - panelHeight + height) / 2 - 2;
        // Frames 20 px tall or less draw nothing. With corners of at most 10, the inset inner
        // shapes (height minus twice cornerHeight) are then always at least 1 px.
        if(panelHeight > 20)
        {
            GameController.fillRoundRect(g, panelX, panelY, panelWidth - 1, panelHeight - 1, cornerWidth << 1, cornerHeight << 1, 0xffd32c);
            GameController.fillRoundRect(g, panelX + cornerWidth, panelY + cornerHeight, panelWidth - (cornerWidth << 1), panelHeight - (cornerHeight << 1), cornerWidth << 1, cornerHeight << 1, 0xfbffaa);
            GameController.fillRoundRect(g, panelX + cornerWidth, panelY + cornerHeight, panelWidth - (cornerWidth << 1), panelHeight - (cornerHeight << 1), 24, 24, 0xf8ffaa);
        }
        if(!isOpened)
            return state;
        // Draws the blinking icon at the panel's bottom-right, 13 px in from its right edge.
        drawFlickerIcon(g, panelX + panelWidth - 13, panelY + panelHeight);
        return state;
    }

    public static void drawFlickerIcon(Graphics g, int x, int y)
    {
        flickerCounter++;
        // Anchor 33 is BOTTOM|HCENTER; the second image sits 7 px higher at the same center.
        g.drawImage(getImage(72, 0 + (flickerCounter % 2 != 0 ? 1 : 0)), x, y, 33);
        g.drawImage(getImage(72, 17), x, y - 7, 33);
    }

    /**
     * Marks a dialog as showing and restarts the shared panel animation for it. Types 7 and 8 lay
     * out their message to find the needed height; 7 maps to dialogMessages[0] and 8 to [1].
     */
    public static void showDialog(int dialogIndex)
    {
        dialogShowing = true;
        isOpening = true;
        isClosing = false;
        isOpened = false;
        confirmPending = false;
        pendingAction = -1;
        panelTargetWidth = 200;
        panelMaxHeight = 110;
        cornerWidth = 10;
        cornerHeight = 10;
        slideLimit = 100;
        dialogType = dialogIndex;
        if(dialogIndex >= dialogImageIds.length)
        {
            String message = dialogMessages[dialogIndex - dialogImageIds.length];
            // Layout width 200 - 30 - 6 = 164; the height limit is the current panelTargetHeight
            // minus both corners.
            int layoutWidth = panelTargetWidth - cornerWidth * 3 - 6;
            int layoutHeight = panelTargetHeight - (cornerHeight << 1);
            textLayout.setText(message);
            textLayout.layout(layoutWidth, layoutHeight, "\n", "$", false, false);
            // Two lines with a 16 px font give 32 + 32 + 32 = 96.
            panelMaxHeight = textLayout.lineCount * Screen.fontHeight + (Screen.fontHeight << 1) + 32;
        }
    }

    /**
     * Per-frame yes/no dialog. It animates in quarter steps, waits for -6 or -7 (or 9232 / 9233),
     * and after the close runs the action for dialogType with the key kept in pendingAction.
     */
    public final void drawDialog(Graphics g)
    {
        if(!dialogShowing)
            return;
        int maxW = panelTargetWidth;
        int maxH = panelTargetHeight;
        if(maxH > panelMaxHeight + (cornerHeight << 1))
            maxH = panelMaxHeight + (cornerHeight << 1);
        if(maxH < Screen.fontHeight * 3 + (cornerHeight << 1))
            maxH = Screen.fontHeight * 3 + (cornerHeight << 1);
        // With target width 200 and content 110, maxH is 130. Heights go 32, 64, 96, 128, then
        // 160, which is clamped; the panel is 24 px wider than the screen, so it is drawn from x
        // -12.
        if(isOpening)
        {
            isOpened = false;
            if((panelWidth += maxW / 4) > maxW)
                panelWidth = maxW;
            if((panelHeight += maxH / 4) > maxH)
            {
                panelHeight = maxH;
                isOpened = true;
                isOpening = false;
            }
        } else
        if(isClosing)
        {
            isOpened = false;
            if((panelWidth -= maxW / 4) < 0)
                panelWidth = 0;
            if((panelHeight -= maxH / 4) < 0)
            {
                panelHeight = 0;
                isClosing = false;
                // Cleared before the action, so the menus that return early while a dialog is up
                // work again on the next frame.
                dialogShowing = false;
                switch(dialogType)
                {
                default:
                    break;

                case 0: // '\0'
                case 5: // '\005'
                    switch(pendingAction)
                    {
                    case -6: // '\uFFFA'
                        // Types 0 and 5 save into the selected slot on -6, then rebuild its
                        // summary and confirm with a text box.
                        Game.selectSlot(selectedIndex);
                        game.gameWorld.saveSlot(selectedIndex);
                        refreshRecordSummary();
                        DialogBox.openText("\u4fdd\u5b58\u8bb0\u5f55\u6210\u529f!", -1);
                        GameController.startCooldown(3);
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(pendingAction)
                    {
                    default:
                        break;

                    case -7: // '\uFFF9'
                        confirmPending = false;
                        resetPanelState();
                        GameController.playSound(0);
                        break;

                    case -6: // '\uFFFA'
                        confirmPending = false;
                        resetPanelState();
                        game.gameWorld.changeState((byte)5);
                        break;
                    }
                    break;

                case 2: // '\002'
                    switch(pendingAction)
                    {
                    case -7: // '\uFFF9'
                        game.exitConfirm = false;
                        GameController.playSound(0);
                        break;

                    case -6: // '\uFFFA'
                        game.exitConfirm = false;
                        game.showExitPrompt(true);
                        break;
                    }
                    break;

                case 3: // '\003'
                    switch(pendingAction)
                    {
                    default:
                        break;

                    case -6: // '\uFFFA'
                        GameController.requestScreen(18);
                        break;

                    case -7: // '\uFFF9'
                        game.gameWorld.changeState((byte)5);
                        break;
                    }
                    break;

                case 4: // '\004'
                    switch(pendingAction)
                    {
                    default:
                        break;

                    case -6: // '\uFFFA'
                        // A slot state of 0 or less means the slot is empty, so a fresh world is
                        // started instead of loading.
                        if(game.gameWorld.getSlotStates()[selectedIndex] <= 0)
                        {
                            game.gameWorld.resetWorld();
                            game.playMusic(0, true);
                        } else
                        {
                            Game.selectSlot(selectedIndex);
                            game.gameWorld.loadSlot(selectedIndex);
                            game.gameWorld.startState((byte)4);
                            GameController.requestScreen(6);
                        }
                        GameController.startCooldown(3);
                        break;
                    }
                    break;

                case 6: // '\006'
                    switch(pendingAction)
                    {
                    default:
                        break;

                    case -6: // '\uFFFA'
                        Game.startNewGame(0);
                        game.gameWorld.resetWorld();
                        game.playMusic(0, true);
                        break;
                    }
                    break;

                case 7: // '\007'
                    switch(pendingAction)
                    {
                    case -7: // '\uFFF9'
                        GameController.requestScreen(6);
                        game.gameWorld.resumeGame(1);
                        break;

                    case -6: // '\uFFFA'
                        game.itemType = 1;
                        GameController.requestScreen(122);
                        break;
                    }
                    break;

                case 8: // '\b'
                    switch(pendingAction)
                    {
                    case -7: // '\uFFF9'
                        GameController.requestScreen(6);
                        game.gameWorld.resumeGame(1);
                        break;

                    case -6: // '\uFFFA'
                        game.itemType = 2;
                        GameController.requestScreen(122);
                        break;
                    }
                    break;
                }
            }
        }
        int panelX = (176 - panelWidth) / 2;
        int panelY = (220 - panelHeight) / 2;
        ImageResource res = ResourceCache.getResource(75);
        res.loadImage(0);
        res.loadImage(1);
        drawRoundedPanel(g, 0xf8ffaa, panelX, panelY, panelWidth, panelHeight, 0xd7ff2d, cornerWidth, cornerHeight);
        if(!isOpened)
            return;
        int textX = panelX + cornerWidth;
        int textY = panelY + cornerHeight;
        textX += cornerWidth / 2;
        // When the lower bound made the box taller than its content, the text is centered
        // vertically on the screen instead.
        if(panelMaxHeight + (cornerHeight << 1) < maxH)
            textY = (220 - panelMaxHeight) / 2;
        textY += cornerHeight / 2;
        if(dialogType < 7)
        {
            Image dialogImage = getImage(75, dialogImageIds[dialogType]);
            g.drawImage(dialogImage, panelX + (panelWidth - dialogImage.getWidth()) / 2, panelY + (cornerHeight << 1), 20);
        } else
        {
            // A single line is centered on x 88 (anchor 17, TOP|HCENTER); more lines start at the
            // left inset.
            textLayout.drawLines(textLayout.lineCount > 1 ? textX : 88, textY, textLayout.lineCount > 1 ? 20 : 17, 1, true, true, 0, null);
        }
        g.setColor(0);
        // The two answer labels sit at the bottom corners inside the border: anchor 36 is
        // BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
        int rightLabelX = panelX + maxW - cornerWidth;
        g.drawString("\u662f", textX, panelY + maxH - cornerHeight - 1, 36);
        g.drawString("\u5426", rightLabelX, panelY + maxH - cornerHeight - 1, 40);
        pendingAction = -1;
        switch(Screen.keyCode)
        {
        case -6: // '\uFFFA'
        case 9232: 
            pendingAction = -6;
            isClosing = true;
            isOpened = false;
            GameController.startCooldown(1);
            break;

        case -7: // '\uFFF9'
        case 9233: 
            pendingAction = -7;
            isClosing = true;
            isOpened = false;
            GameController.startCooldown(1);
            break;
        }
    }

    /**
     * Sets a full-width panel with 110 of content, which clamps to 130 high; panelTargetHeight is
     * left unchanged.
     */
    public static void resetPanelTargets()
    {
        isOpening = true;
        isClosing = false;
        isOpened = false;
        confirmPending = false;
        pendingAction = -1;
        panelTargetWidth = 176;
        panelMaxHeight = 110;
        cornerWidth = 10;
        cornerHeight = 10;
        slideLimit = 100;
    }

    /**
     * Per-frame empty-record panel with the same fifth-step animation as the pause menu. After
     * closing, -6 goes to screen 18 and -7 switches the world to state 5.
     */
    public final void renderEmpty(Graphics g)
    {
        int maxW = panelTargetWidth;
        int maxH = panelTargetHeight;
        if(maxH > panelMaxHeight + (cornerHeight << 1))
            maxH = panelMaxHeight + (cornerHeight << 1);
        if(maxH < Screen.fontHeight * 3 + (cornerHeight << 1))
            maxH = Screen.fontHeight * 3 + (cornerHeight << 1);
        if(isOpening)
        {
            isOpened = false;
            if((panelWidth += maxW / 5) > maxW)
                panelWidth = maxW;
            if((panelHeight += maxH / 5) > maxH)
            {
                panelHeight = maxH;
                isOpened = true;
                isOpening = false;
            }
        } else
        if(isClosing)
        {
            isOpened = false;
            if((panelWidth -= maxW / 5) < 0)
                panelWidth = 0;
            if((panelHeight -= maxH / 5) < 0)
            {
                panelHeight = 0;
                isClosing = false;
                switch(pendingAction)
                {
                default:
                    break;

                case -6: // '\uFFFA'
                    GameController.requestScreen(18);
                    break;

                case -7: // '\uFFF9'
                    game.gameWorld.changeState((byte)5);
                    break;
                }
            }
        }
        int panelX = (176 - panelWidth) / 2;
        int panelY = (220 - panelHeight) / 2;
        ImageResource res = ResourceCache.getResource(75);
        res.loadImage(0);
        res.loadImage(1);
        drawRoundedPanel(g, 0xf8ffaa, panelX, panelY, panelWidth, panelHeight, 0xd7ff2d, cornerWidth, cornerHeight);
        if(!isOpened)
            return;
        Image noRecordIcon = getImage(75, 51);
        g.drawImage(noRecordIcon, panelX + (panelWidth - noRecordIcon.getWidth()) / 2, panelY + (cornerHeight << 1), 20);
        Image arrow = getImage(75, 20);
        // The arrow image holds two halves; the left half goes to the bottom-left and the right
        // half to the bottom-right, each inset by twice the corner size.
        ImageRenderer.drawRegion(arrow, panelX + (cornerWidth << 1), panelY + panelHeight - arrow.getHeight() - (cornerHeight << 1), 0, 0, arrow.getWidth() / 2, arrow.getHeight(), 20);
        ImageRenderer.drawRegion(arrow, panelX + panelWidth - arrow.getWidth() / 2 - (cornerWidth << 1), panelY + panelHeight - arrow.getHeight() - (cornerHeight << 1), arrow.getWidth() / 2, 0, arrow.getWidth() / 2, arrow.getHeight(), 20);
        pendingAction = -1;
        switch(Screen.keyCode)
        {
        case -6: // '\uFFFA'
        case 9232: 
            pendingAction = -6;
            isClosing = true;
            isOpened = false;
            GameController.startCooldown(1);
            break;

        case -7: // '\uFFF9'
        case 9233: 
            pendingAction = -7;
            isClosing = true;
            isOpened = false;
            GameController.startCooldown(1);
            break;
        }
    }

    /**
     * Selects the first slot and builds its summary; call this before drawing the slot list.
     */
    public final void resetRecordSelection()
    {
        selectedIndex = 0;
        scrollOffset = 0;
        refreshRecordSummary();
    }

    /**
     * Builds three lines for the selected slot: the level name, then parts 0 to 2 joined by "-",
     * then parts 3 to 5 joined by ":". Values of 9 or less get a leading 0, so 9, 5, 30 becomes
     * "9:05:30". An empty slot shows only its middle line.
     */
    private void refreshRecordSummary()
    {
        if(recordSummaries == null)
            recordSummaries = new String[3];
        if(game.gameWorld.getSlotStates()[selectedIndex] > 0)
        {
            recordSummaries[0] = SoundIds.names[Game.getSlotLevel(selectedIndex)];
            int timeParts[] = Game.getSlotTime(selectedIndex);
            recordSummaries[1] = String.valueOf(timeParts[0]);
            recordSummaries[1] = recordSummaries[1].concat((new StringBuffer()).append("-").append(timeParts[1] <= 9 ? (new StringBuffer()).append("0").append(String.valueOf(timeParts[1])).toString() : String.valueOf(timeParts[1])).toString());
            recordSummaries[1] = recordSummaries[1].concat((new StringBuffer()).append("-").append(timeParts[2] <= 9 ? (new StringBuffer()).append("0").append(String.valueOf(timeParts[2])).toString() : String.valueOf(timeParts[2])).toString());
            recordSummaries[2] = String.valueOf(timeParts[3]);
            recordSummaries[2] = recordSummaries[2].concat((new StringBuffer()).append(":").append(timeParts[4] <= 9 ? (new StringBuffer()).append("0").append(String.valueOf(timeParts[4])).toString() : String.valueOf(timeParts[4])).toString());
            recordSummaries[2] = recordSummaries[2].concat((new StringBuffer()).append(":").append(timeParts[5] <= 9 ? (new StringBuffer()).append("0").append(String.valueOf(timeParts[5])).toString() : String.valueOf(timeParts[5])).toString());
        } else
        {
            recordSummaries[0] = "";
            recordSummaries[1] = "\u65e0\u8bb0\u5f55";
            recordSummaries[2] = "";
        }
    }

    /**
     * Per-frame slot list in load mode (isSelectMode true) or save mode. It handles the answer of
     * any choice box it opened before reading new keys.
     */
    public final void drawSaveLoadMenu(Graphics g, boolean isSelectMode)
    {
        Screen.clear(0);
        Screen.clear(0x4bd9e8);
        GameController.drawOutlinedText(g, isSelectMode ? "\u8bfb\u53d6\u8bb0\u5f55" : "\u4fdd\u5b58\u8bb0\u5f55", 88, 3, 17, 0, 0xffffff);
        frameCounter++;
        frameCounter &= 3;
        int startY = 40;
        ResourceCache.getResource(82);
        bobOffset += bobDirection;
        if(Math.abs(bobOffset) > 3)
            bobDirection = -bobDirection;
        // Each unselected row takes 28 px. The selected row takes 22 for its title, three 20 px
        // summary lines and 6 more. With slot 1 selected, rows start at 40, 68 and 156.
        for(int i = 0; i < 3; i++)
        {
            g.setColor(0);
            if(selectedIndex == i + scrollOffset)
            {
                GameController.drawPanel(g, 44, startY - 1, 88, 22, 1, 1, 0xffffff, 0xffff39);
                GameController.drawOutlinedText(g, i == 0 ? "\u81ea\u52a8\u5b58\u6863" : (new StringBuffer()).append("\u5b58\u6863 ").append(i).toString(), 88, startY, 17, 0xffffff, 0);
                startY += 22;
                g.setColor(0x5336d);
                for(int j = 0; j < 3; j++)
                {
                    StringTable.drawText(recordSummaries[j], 88, startY, 17, false);
                    startY += 20;
                }
                startY += 6;
            } else
            {
                GameController.drawOutlinedText(g, i == 0 ? "\u81ea\u52a8\u5b58\u6863" : (new StringBuffer()).append("\u5b58\u6863 ").append(i).toString(), 88, startY, 17, 0xffffff, 0);
                startY += 28;
            }
        }
        GameController.drawRightButton(getImage(75, isSelectMode ? 55 : 2), isSelectMode ? "\u8bfb\u53d6" : "\u4fdd\u5b58", 0xfafba6, 0x146466);
        GameController.drawLeftButton(getImage(75, 12), "\u8fd4\u56de", 0xfafba6, 0x146466);
        // Acts only once the confirmed box has finished closing, and resets it first so the action
        // runs a single time.
        if(DialogBox.isConfirmed())
        {
            if(!DialogBox.isClosing())
            {
                DialogBox.resetState();
                if(isSelectMode)
                {
                    if(game.gameWorld.getSlotStates()[selectedIndex] <= 0)
                    {
                        Game.startNewGame(0);
                        game.gameWorld.resetWorld();
                        game.playMusic(0, true);
                    } else
                    {
                        Game.selectSlot(selectedIndex);
                        game.gameWorld.loadSlot(selectedIndex);
                        game.gameWorld.startState((byte)4);
                        GameController.requestScreen(6);
                    }
                    GameController.startCooldown(3);
                } else
                {
                    Game.selectSlot(selectedIndex);
                    game.gameWorld.saveSlot(selectedIndex);
                    refreshRecordSummary();
                    DialogBox.openText("\u4fdd\u5b58\u8bb0\u5f55\u6210\u529f!", -1);
                    GameController.startCooldown(3);
                }
            }
        } else
        if(DialogBox.isCancelled())
            DialogBox.resetState();
        // Keys are read only while neither DialogBox nor this class's dialog is opening, showing
        // or closing.
        if(!DialogBox.isVisible() && !DialogBox.isClosing() && !DialogBox.isOpening() && !dialogShowing)
        {
            switch(Screen.keyCode)
            {
            case -6: // '\uFFFA'
            case -5: // '\uFFFB'
            case 53: // '5'
                if(isSelectMode)
                {
                    // In load mode an empty slot asks about a new game; in save mode a filled slot
                    // asks about overwriting.
                    if(game.gameWorld.getSlotStates()[selectedIndex] <= 0)
                    {
                        DialogBox.openChoice("\u65e0\u8bb0\u5f55\uff0c\u662f\u5426\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", "\u662f", "\u5426");
                    } else
                    {
                        DialogBox.openChoice(isSelectMode ? "\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55" : "\u662f\u5426\u4fdd\u5b58\u8bb0\u5f55", "\u662f", "\u5426");
                        GameController.startCooldown(1);
                    }
                } else
                if(game.gameWorld.getSlotStates()[selectedIndex] <= 0)
                {
                    DialogBox.openChoice(isSelectMode ? "\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55" : "\u662f\u5426\u4fdd\u5b58\u8bb0\u5f55", "\u662f", "\u5426");
                    GameController.startCooldown(1);
                } else
                {
                    DialogBox.openChoice("\u662f\u5426\u8986\u76d6\u5f53\u524d\u8bb0\u5f55\uff1f", "\u662f", "\u5426");
                }
                break;

            case -7: // '\uFFF9'
                System.out.println((new StringBuffer()).append(GameController.currentScreen).append(", ").append(Game.mode).toString());
                // In mode 9 back goes to screen 6 and reopens the panel; otherwise it returns to
                // the previous screen and resumes.
                if(Game.mode == 9)
                {
                    GameController.requestScreen(6);
                    game.startOpen();
                    game.gameWorld.changeState((byte)5);
                } else
                {
                    GameController.requestScreen(GameController.previousScreen);
                    game.gameWorld.resumeGame(1);
                }
                GameController.startCooldown(1);
                break;

            case -2: 
            case 56: // '8'
                selectedIndex = Screen.nextIndex(selectedIndex, 3, true);
                if(selectedIndex == 0)
                {
					scrollOffset = 0;
                } else
                if(selectedIndex >= scrollOffset + 3)
                {
                    scrollOffset++;
                }
                // The summary follows the selection, so it is rebuilt after every move.
                refreshRecordSummary();
                GameController.startCooldown(0);
                break;

            case -1: 
            case 50: // '2'
                selectedIndex = Screen.previousIndex(selectedIndex, 3, true);
                if(selectedIndex == 2)
                {
					scrollOffset = 0;
                } else
                if((scrollOffset > 0) && (scrollOffset > selectedIndex))
                {
                    scrollOffset--;
                }
                refreshRecordSummary();
                GameController.startCooldown(0);
                break;
            }
        }
    }

    public final void setResultRows(int data[][])
    {
        // Restarts the reveal at frame 0; rewards are granted again when the count next reaches
        // the end.
        drawIndex = 0;
        resultRows = data;
    }

    /**
     * This is called once per frame, and drawIndex counts frames since setResultRows. resultRows
     * needs four rows: rows 0 and 1 need at least two entries, row 2 at least one, and row 3 holds
     * (reward type, amount) pairs.
     */
    public final void drawLevelResult(Graphics g, int gradeIndex, int mapIndex, long gameTime)
    {
        Screen.clear(0x4bd9e8);
        Image titleImage = ResourceCache.getResource(75).loadImage(25);
        g.drawImage(titleImage, 88, 2, 17);
        // A section has two cells, or three when its rating is 2, which adds a box before the
        // label. The reward section has one label cell plus one per entry of resultRows[3].
        int counts[] = {
            resultRows[0][1] != 2 ? 2 : 3, resultRows[1][1] != 2 ? 2 : 3, resultRows[2][0] != 2 ? 2 : 3, 1 + resultRows[3].length
        };
        int totalMax = 0;
        for(int j = 0; j < counts.length; j++)
            totalMax += counts[j];

        // Holds the running end index of each section; with counts {3, 2, 2, 5} it gives {3, 5, 7,
        // 12}, and only its first four entries are used.
        int maxReached[] = new int[totalMax];
        for(int j = 0; j < counts.length; j++)
            maxReached[j] = (j <= 0 ? 0 : maxReached[j - 1]) + counts[j];

        // rows are revealed one at a time, one every five frames
        for(int j = 0; j < 4; j++)
        {
            if(j >= counts.length)
                continue;
            // A section starting at cell s shows (drawIndex - 5s) / 5 cells. At drawIndex 20 with
            // s = 3 that is 1 cell. Before the start, the division truncates to zero or below, so
            // nothing is drawn. Counts past a section's size fall into the default branch.
            for(int k = 0; k < (drawIndex - (maxReached[j] - counts[j]) * 5) / 5; k++)
                switch(j)
                {
                default:
                    break;

                case 0: // '\0'
                    switch(k)
                    {
                    default:
                        break;

                    case 0: // '\0'
                       // Each section is drawn 16 px higher per index, through j * -16.
                       g.drawImage(getImage(85, 2), 12, 42 + j * -16, 20);
					   if (ballFlashTimer > 0) {
                           if (--ballFlashTimer % 4 > 1) {
                               GameController.drawOutlinedText(g, (new StringBuffer()).append("x").append(Game.getPlayer().getBallCount()).toString(), 56, 58 + j * -16 - 2, 20, 0xffffff, 0);
                           }
                       }
					   else {
						   GameController.drawOutlinedText(g, (new StringBuffer()).append("x").append(Game.getPlayer().getBallCount()).toString(), 56, 58 + j * -16 - 2, 20, 0xffffff, 0);
					   }
                       break;

                    case 1: // '\001'
                        if(resultRows[0][1] == 2)
                            drawRecordBox(g, 128, 56 + j * -16);
                        else
                            drawRatingLabel(g, 128, 56 + j * -16, resultRows[0][1]);
                        break;

                    case 2: // '\002'
                        drawRatingLabel(g, 128, 56 + j * -16, resultRows[0][1]);
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(k)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        Image timeIcon = getImage(75, 46);
                        g.drawImage(timeIcon, 17, 103 + j * -16, 20);
                        getImage(75, 45);
                        // The stored value is divided by 12 and then split into minutes and
                        // seconds: 9000 gives 750, shown as 12:30.
                        int timeMin = resultRows[1][0] / 12 / 60;
                        int timeSec = resultRows[1][0] / 12 % 60;
                        StringBuffer sb = new StringBuffer();
                        sb.append(SpriteDraw.pad(timeMin, 2));
                        sb.append(":");
                        sb.append(SpriteDraw.pad(timeSec, 2));
                        GameController.drawOutlinedText(Screen.graphics, sb.toString(), 50, 106 + j * -16, 20, 0xffffff, 0);
                        break;

                    case 1: // '\001'
                        if(resultRows[1][1] == 2)
                            drawRecordBox(g, 128, 104 + j * -16);
                        else
                            drawRatingLabel(g, 128, -20 + j * -16 + 124, resultRows[1][1]);
                        break;

                    case 2: // '\002'
                        drawRatingLabel(g, 128, -20 + j * -16 + 124, resultRows[1][1]);
                        break;
                    }
                    break;

                case 2: // '\002'
                    switch(k)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        GameController.drawOutlinedText(g, "\u5173\u5361\u8bc4\u5b9a\uff1a", 17, -20 + j * -16 + 173 + 2, 20, 0xffffff, 0);
                        break;

                    case 1: // '\001'
                        if(resultRows[2][0] == 2)
                            drawRecordBox(g, 128, 154 + j * -16);
                        else
                            drawRatingLabel(g, 128, -20 + j * -16 + 174, resultRows[2][0]);
                        break;

                    case 2: // '\002'
                        drawRatingLabel(g, 128, -20 + j * -16 + 174, resultRows[2][0]);
                        break;
                    }
                    break;

                case 3: // '\003'
                    switch(k)
                    {
                    case 0: // '\0'
                        GameController.drawOutlinedText(g, "\u5956\u52b1\uff1a", 17, -20 + j * -16 + 173 + 50 + 2, 20, 0xffffff, 0);
                        break;
                    }
                    // The first reward pair appears from cell 2 on, and at most one more shows
                    // every five frames, up to the number of pairs.
                    for(int p = 0; p < resultRows[3].length / 2 && p < k - 1; p++)
                    {
                        switch(resultRows[3][p << 1])
                        {
                        case 0: // '\0'
                            g.drawImage(getImage(85, 4), 80, -20 + j * -16 + 173 + 54 + p * 20, 20);
                            break;

                        case 1: // '\001'
                            g.drawImage(getImage(85, 8), 80, -20 + j * -16 + 173 + 54 + p * 20, 20);
                            break;
                        }
                        GameController.drawOutlinedText(g, (new StringBuffer()).append("").append(resultRows[3][(p << 1) + 1]).toString(), 100, -20 + j * -16 + 173 + 50 + p * 20, 20, 0xffffff, 0);
                    }

                    break;
                }
        }

        // Rewards are granted on exactly one frame, once every cell has had its five frames. The
        // continue button and its key work only from the next frame on. Calling setResultRows
        // again restarts the count, so rewards would be granted again.
        if(drawIndex == totalMax * 5)
        {
            // Type 0 adds a primary reward and type 1 a secondary one; any other type is skipped.
            for(int j = 0; j < resultRows[3].length / 2; j++)
            {
                switch(resultRows[3][j << 1])
                {
                case 0: // '\0'
                    Game.getPlayer().addPrimaryReward(resultRows[3][(j << 1) + 1]);
                    break;

                case 1: // '\001'
                    Game.getPlayer().addSecondaryReward(resultRows[3][(j << 1) + 1]);
                    break;
                }
            }

        } else
        if(drawIndex > totalMax * 5)
        {
            GameController.drawRightButton(getImage(75, 52), "\u7ee7\u7eed", 0xfafba6, 0x146466);
            // Only the -6 key continues, and it resumes the game with 100.
            switch(Screen.keyCode)
            {
            case -6: // '\uFFFA'
                System.out.println("\u8fdb\u5165");
                game.gameWorld.resumeGame(100);
                break;
            }
        }
        // Incremented last, so the first frame after setResultRows runs with 0.
        drawIndex++;
    }

    /**
     * Ends the current level and prepares the next. The final stage only switches music, and
     * levelIndex is left unchanged. Otherwise levelIndex is pre-incremented: levels 1 to 12 only
     * pick their music, and any other index loads its stage data. Level 1 also turns the intro
     * off.
     */
    public final void advanceLevel()
    {
        Game.getPlayer().setActive(false);
        Game.levelStarted = false;
        Game.showIntro = !Game.finalStage;
        Game.levelCleared = false;
        Game.levelData = null;
        if(Game.finalStage)
        {
            game.playMusic(37, true);
        } else
        {
            switch(++Game.levelIndex)
            {
            default:
                game.gameWorld.loadLevel(DataReader.getStageId(Game.levelIndex), DataReader.getStageBase(Game.levelIndex) + Game.levelOffset, 1);
                break;

            case 1: // '\001'
                Game.showIntro = false;
                game.playMusic(4, true);
                break;

            case 2: // '\002'
                game.playMusic(5, true);
                break;

            case 3: // '\003'
                game.playMusic(8, true);
                break;

            case 4: // '\004'
                game.playMusic(11, true);
                break;

            case 5: // '\005'
                game.playMusic(12, true);
                break;

            case 6: // '\006'
                game.playMusic(16, true);
                break;

            case 7: // '\007'
                game.playMusic(19, true);
                break;

            case 8: // '\b'
                game.playMusic(20, true);
                break;

            case 9: // '\t'
                game.playMusic(23, true);
                break;

            case 10: // '\n'
                game.playMusic(26, true);
                break;

            case 11: // '\013'
                game.playMusic(30, true);
                break;

            case 12: // '\f'
                game.playMusic(31, true);
                break;
            }
        }
        GameController.startCooldown(1);
    }

    /**
     * White 44x26 box with a black outline, offset 4 px left and 2 px up from the given point.
     */
    private static void drawRecordBox(Graphics g, int x, int y)
    {
        g.setColor(0xffffff);
        g.fillRect(x - 4, y - 2, 44, 26);
        g.setColor(0);
        g.drawRect(x - 4, y - 2, 44, 26);
    }

    /**
     * Ratings 0, 1 and 2 get their own label and color; any other value draws an empty string in
     * white.
     */
    private static void drawRatingLabel(Graphics g, int x, int y, int rating)
    {
        String text = "";
        int color = 0xffffff;
        switch(rating)
        {
        case 0: // '\0'
            text = "\u666e\u901a";
            color = 0xfffe02;
            break;

        case 1: // '\001'
            text = "\u8fbe\u4eba";
            color = 0xacfe05;
            break;

        case 2: // '\002'
            text = "\u5b8c\u7f8e";
            color = 0xef7505;
            break;
        }
        GameController.drawOutlinedText(g, text, x, y + 2, 20, color, 0);
    }

    public final void drawOverlay(Graphics g)
    {
    }

    /**
     * Returns null when resource resId is not loaded; callers such as drawHud then call getWidth
     * on it and throw NullPointerException.
     */
    public static Image getImage(int resId, int index)
    {
		if (ResourceCache.getResource(resId) != null) {
			return ResourceCache.getResource(resId).getImage(index, (byte)-1);
		}
		return null;
    }

}
