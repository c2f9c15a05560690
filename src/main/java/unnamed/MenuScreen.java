/*
 * Draws the game's menu overlays and runs their input on a fixed 240x320 screen: the loading bar,
 * the in-game HUD, the pause menu, the shop list, the save/load slots, the confirm popups and the
 * level result tally. Each draw method is meant to be called once per frame. It reads
 * MainCanvas.previousKey for input and registers touch areas with MainCanvas.setSlot. The pop-up
 * panels share static animation state (opening, closing, opened, panelWidth, panelHeight and the
 * size targets), so a reset method or showMessage has to set that state up before a panel is
 * drawn, and the panels cannot animate independently of one another. A chosen action is stored in
 * pendingAction and runs only after the closing animation reaches zero height.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
 private GameLogic game;

 /**
  * Text that drawConfirm lays out and draws through game.popup.uploadPrompt.
  */
 public TextBox uploadPrompt;

 private Animation loadingBar;

 /**
  * Blink countdowns that the reset*Blink methods set to 12. While a countdown is positive, each
  * draw that reads it decrements it by one and hides its icon on two of every four frames.
  */
 private static int slingshotBlinkTimer;
 private static int ballBlinkTimer;
 private static int powerBlinkTimer;
 /**
  * Index of the highlighted row in whichever list is being drawn. The touch handlers add
  * scrollOffset to the slot number to get this index.
  */
 private int selectedIndex;
 private int scrollOffset = 0;
 /**
  * Horizontal wobble of the cursor arrow. It moves by bounceStep each frame, and the step flips
  * when the magnitude passes 3, so the offset stays between -4 and 4.
  */
 private int bounceOffset;
 private int bounceStep = 1;
 /**
  * A value of 0 means the cursor has just moved: the next draw shows cursor frame 17 once and sets
  * this to 1, and after that frame 16 is shown.
  */
 private int animFrame = 0;
 private int frameTick;
 /**
  * Size targets for the animated panels. The height goal is targetHeight plus two corner heights,
  * capped at maxHeight, and panelWidth grows toward maxWidth. Each reset or open method rewrites
  * these targets before a panel animates.
  */
 public static int targetHeight = 174;
 private static int cornerWidth = 10;
 public static int cornerHeight = 10;
 private static int baseValue = 100;
 /**
  * Current animated panel size, shared by every panel method. Closing drives both values to 0,
  * which is where the next opening starts.
  */
 private static int panelWidth;
 private static int panelHeight;
 private static int maxWidth = 240;
 private static int maxHeight = 320;
 private static boolean pausedFlag = false;
 /**
  * Together these three flags form the panel animation state: opening grows the panel, closing
  * shrinks it, and input is read only while opened is set.
  */
 private static boolean opening;
 private static boolean closing;
 private static boolean opened;
 /**
  * Set while the pause menu waits on the DialogScreen question about returning to the main menu.
  * While it is set, drawMainPanel polls DialogScreen instead of drawing.
  */
 private static boolean dialogOpen = false;
 /**
  * Action chosen in a panel. It is cleared at the start of each opened frame, so a value set when
  * the panel starts closing survives the closing frames until the action runs.
  */
 private static int pendingAction = -1;
 private static Image backgroundImage;
 private static Image shopIcon;
 /**
  * Left x of a scrolling shop tip. It is set to 206 on each reset and each selection change.
  */
 private int textScrollX = 206;
 /**
  * Shop row labels and their tips, both indexed by selectedIndex 0 to 2.
  */
 private String[] itemNames = new String[]{"强力弹弓", "补充水球", "增加动力"};
 private String[] tipTexts = new String[]{"温馨提示：开启后可提高弹弓攻击力和攻击速度，并永久持有！", "温馨提示：一次购买可获得30个水球！", "温馨提示：一次购买可增加3次动力!"};
 /**
  * Last value passed to setState. drawAnimatedBox returns it.
  */
 private int state;
 private int tipIndex = 0;
 /**
  * Counter that makes drawBlinkIcon alternate between frames 0 and 1 on successive calls.
  */
 private static int blinkFrame;
 /**
  * Index passed to showMessage. It picks the icon or the text, and also which action runs when
  * drawConfirmPanel finishes closing.
  */
 private static int messageType;
 /**
  * True from showMessage until drawConfirmPanel finishes closing. While it is set, the pause menu
  * and the shop skip drawing, and the save screen ignores keys.
  */
 public static boolean popupShowing;

 /**
  * Icon frames in resource 75 for messageType 0 to 6. messageType 7 and 8 use messages[messageType
  * - 7] instead.
  */
 private static final int[] iconIds = new int[]{22, 49, 50, 51, 57, 63, 62};
 private static final String[] messages = new String[]{"未获得弹弓,是否立即拥有强力弹弓？", "水球用完了,是否立即补充水球？"};

 /**
  * Static so that showMessage can lay out the popup text before drawConfirmPanel draws it.
  */
 private static TextBox textRenderer = new TextBox();
 /**
  * Three display lines for the highlighted save slot, rebuilt by updateRecordInfo.
  */
 private String[] recordInfo;
 /**
  * Frame counter for the result tally. setResultRows resets it to 0, and drawLevelResult adds 1
  * per call.
  */
 private int revealStep;
 /**
  * Rating icon frames of resource 75, indexed by a result rating from 0 to 2.
  */
 private final int[] ratingIconIds = new int[]{18, 8, 27};
 /**
  * Read by drawLevelResult. resultRows[0][1], resultRows[1][1] and resultRows[2][0] are ratings
  * from 0 to 2, resultRows[1][0] is a frame count, and row 3 holds (kind, amount) pairs.
  */
 public int[][] resultRows;


 public MenuScreen(GameLogic owner) {
  game = owner;
  uploadPrompt = new TextBox();
 }

 /**
  * Builds the animation that drawLoading moves across the screen. Until this runs, loadingBar is
  * null and drawLoading skips the bar.
  */
 public final void init() {
  loadingBar = new Animation(true);
  loadingBar.addFrames(100, 16);
  loadingBar.setDelay(0);
  loadingBar.setSpriteId(1);
 }

 public final void drawLoading(Graphics g, int displayProgress) {
  MainCanvas.fillBackground(0);
  MainCanvas.graphics.drawImage(getImage(81, 12), 0, 0, 20);
  if (loadingBar != null) {
   // The bar x runs from -32 at 0% to 272 at 100%. At 50% it is -32 + 152 = 120.
   loadingBar.drawAligned(-32 + displayProgress * 304 / 100, 160, -1, 100, 0);
  }
  // The shown percentage is capped at 100, but the bar position above is not.
  GameLogic.drawOutlinedText(g, new StringBuffer().append("加载中...").append(displayProgress > 100 ? 100 : displayProgress).append("%").toString(), 120,
           192, 17, 16773120, 1399910);
 }

 /**
  * The fill width is value * image width / total. For example, value 30 of total 120 on a
  * 148-pixel image gives 37 pixels. total must be nonzero. The bar is always drawn at 46, 307.
  */
 public static void drawProgressBar(Graphics g, int x, int y, int value, int total) {
  Image image = getImage(85, 9);
  g.drawImage(image, 46, 307, 20);
  Image fillImage = getImage(85, 10);
  MainCanvas.drawClipped(fillImage, 46, 307, 0, 0, value * fillImage.getWidth() / total, image.getHeight());
 }

 public final void drawHud(Graphics g, int x, int y, int hp, int maxHp, int powerCount, int minutes, int seconds, int score, int ballCount) {
  Image heartIcon = getImage(85, 2);
  g.drawImage(heartIcon, 5, 2, 20);


  Image hpImage = getImage(85, 0);
  // The HP bar is built from three clips of a 10-part image: a background (maxHp - 1) tenths wide,
  // a fill hp tenths wide minus 2, and the last tenth copied as an end cap after the background.
  // For a 100-pixel image with maxHp 5 and hp 3, that is 40 pixels of background, 28 of fill, and
  // the cap at x 90.
  MainCanvas.drawClipped(hpImage, 50, 18, 0, 0, (maxHp - 1) * hpImage.getWidth() / 10, hpImage.getHeight());
  Image hpFillImage = getImage(85, 1);
  MainCanvas.drawClipped(hpFillImage, 50, 18, 0, 0, hp * hpFillImage.getWidth() / 10 - 2, hpImage.getHeight());
  MainCanvas.drawClipped(hpImage, 50 + (maxHp - 1) * hpImage.getWidth() / 10, 18, 9 * hpImage.getWidth() / 10, 0, hpImage.getWidth() / 10, hpImage.getHeight());


  Image counterImage = getImage(85, 3);
  // The eleventh frame of the 11-frame digit strip is drawn as a prefix in front of the counter.
  MainCanvas.drawClipped(counterImage, 50, 34, counterImage.getWidth() * 10 / 11, 0, counterImage.getWidth() / 11, counterImage.getHeight());
  // The decrement runs only while the timer is positive. Starting from 12, the remainders after
  // each decrement are 3, 2, 1, 0, 3, 2 and so on, so the counter shows for two frames and hides
  // for two, over 12 frames, and then always shows.
  if (powerBlinkTimer <= 0 || --powerBlinkTimer % 4 > 1) {
   SimpleGroups.drawNumberCentered(counterImage, powerCount, 11, 0, 60, 34, 20);
  }
  g.drawImage(getImage(85, 6), 50, 2, 20);

  // two-digit minutes, separator frame, two-digit seconds
  Image clockDigits = getImage(85, 7);
  // With digitWidth 8, the pieces land at x 67 and 75, the separator at 81, then 87 and 95. The
  // two 6-pixel steps are fixed whatever the digit width.
  int digitWidth = clockDigits.getWidth() / 11;
  SimpleGroups.drawNumber(clockDigits, minutes / 10, 11, 0, 67, 5, 20);
  int offset = digitWidth + 0;
  SimpleGroups.drawNumber(clockDigits, minutes % 10, 11, 0, 67 + offset, 5, 20);
  offset += 6;
  SimpleGroups.drawAnchored(MainCanvas.graphics, clockDigits, 67 + offset, 5, digitWidth * 10, 0, digitWidth, clockDigits.getHeight(), 20);
  offset += 6;
  SimpleGroups.drawNumber(clockDigits, seconds / 10, 11, 0, 67 + offset, 5, 20);
  SimpleGroups.drawNumber(clockDigits, seconds % 10, 11, 0, 67 + (offset + digitWidth), 5, 20);

  g.drawImage(getImage(85, 4), 105, 2, 20);
  Image scoreDigits = getImage(85, 5);
  SimpleGroups.drawNumberCentered(scoreDigits, score, 11, 0, 121, 5, 20);

  Image ballIcon = getImage(85, 8);
  if (ballBlinkTimer <= 0 || --ballBlinkTimer % 4 > 1) {
   g.drawImage(ballIcon, 165, 2, 20);
  }


  Image ballDigits = getImage(85, 5);
  // As with the power counter, the strip's last frame is drawn as a prefix before the centered
  // number.
  MainCanvas.drawClipped(ballDigits, 181, 8, ballDigits.getWidth() * 10 / 11, 0, ballDigits.getWidth() / 11, ballDigits.getHeight());
  SimpleGroups.drawNumberCentered(ballDigits, ballCount, 11, 0, 189, 8, 20);

  // The slingshot icon is shown only while the player is active. Anchor 24 (TOP|RIGHT) puts its
  // right edge at x 238.
  if (GameController.player.active) {
   Image slingshotIcon = getImage(75, 9);
   if (slingshotBlinkTimer <= 0 || --slingshotBlinkTimer % 4 > 1) {
    g.drawImage(slingshotIcon, 238, 2, 24);
   }
  }

  Image bottomIcon = getImage(75, 41);
  g.drawImage(bottomIcon, 3, 317 - bottomIcon.getHeight(), 20);
  // Registers a 64x48 touch area over the bottom-left icon under id -6.
  MainCanvas.setSlot(-6, 3, 272, 64, 48);

  if (GameLogic.activeLevel) {
   // shopIcon is loaded by resetPanelDefaults.
   GameLogic.drawRightKeyNotice(shopIcon, "援助", 16448422, 1336422);
  }
 }

 public static void resetSlingshotBlink() {
  slingshotBlinkTimer = 12;
 }

 public static void resetBallBlink() {
  ballBlinkTimer = 12;
 }

 public static void resetPowerBlink() {
  powerBlinkTimer = 12;
 }

 /**
  * Resets the clip to the whole 240x320 screen, then draws the border box and an inner box inset
  * by padX and padY on each side. The border therefore shows padX by padY thick.
  */
 public static void drawPanelFrame(Graphics g, int bgColor, int x, int y, int width, int height, int borderColor, int padX, int padY) {
  g.setClip(0, 0, 240, 320);
  GameLogic.fillRoundedBox(g, x, y, width - 1, height - 1, padX, padY, borderColor);
  GameLogic.fillRoundedBox(g, x + padX, y + padY, width - (padX << 1), height - (padY << 1), padX, padY,
        bgColor);
 }

 /**
  * Prepares the pause menu to animate open from its current size, toward 160 wide and 194 high
  * (174 plus two 10-pixel corners).
  */
 public final void resetPanel() {
  selectedIndex = 0;
  scrollOffset = 0;
  opening = true;
  closing = false;
  opened = false;
  dialogOpen = false;
  pendingAction = -1;
  maxWidth = 160;
  maxHeight = 320;
  targetHeight = 174;
  cornerWidth = 10;
  cornerHeight = 10;
  baseValue = 100;
 }

 public final void drawMainPanel(Graphics g) {
  if (popupShowing) {
   return;
  }

  // While the dialog is up, only its result is polled. Confirm starts world state 5; cancel
  // reopens this menu and plays sound 0.
  if (dialogOpen) {
   if (!DialogScreen.isClosing() && !popupShowing) {
    if (DialogScreen.isConfirmed()) {
     dialogOpen = false;
     resetPanel();
     game.worldController.startState((byte) 5);
     DialogScreen.reset();
     return;
    }

    if (DialogScreen.isCancelled()) {
     DialogScreen.reset();
     dialogOpen = false;
     resetPanel();
     GameLogic.playSound(0);
    }
   }
  } else {
   int targetWidth = maxWidth;
   int targetPanelHeight = maxHeight;
   // The height goal is targetHeight plus both corners, capped at maxHeight and raised to at least
   // three font lines plus the corners. After resetPanel it is 194.
   if (targetPanelHeight > targetHeight + (cornerHeight << 1)) {
    targetPanelHeight = targetHeight + (cornerHeight << 1);
   }

   if (targetPanelHeight < MainCanvas.fontHeight * 3 + (cornerHeight << 1)) {
    targetPanelHeight = MainCanvas.fontHeight * 3 + (cornerHeight << 1);
   }

   // Opening adds a fifth of each goal per frame. For 160x194, the width runs 32, 64 up to 160,
   // and the height runs 38, 76, 114, 152, 190; then 228 is clamped to 194 and opened is set on
   // the sixth frame. Only a value over the goal ends opening, so landing exactly on it takes one
   // more frame.
   if (opening) {
    opened = false;
    panelWidth += targetWidth / 5;
    if (panelWidth > targetWidth) {
     panelWidth = targetWidth;
    }

    panelHeight += targetPanelHeight / 5;
    if (panelHeight > targetPanelHeight) {
     panelHeight = targetPanelHeight;
     opened = true;
     opening = false;
    }
   } else if (closing) {
    opened = false;
    panelWidth -= targetWidth / 5;
    if (panelWidth < 0) {
     panelWidth = 0;
    }

    panelHeight -= targetPanelHeight / 5;
    if (panelHeight < 0) {
     panelHeight = 0;
     closing = false;
     // Actions run only once the panel has fully shrunk to zero height, so the closing animation
     // finishes before the state change. Case 7 keeps pendingAction and closing set while
     // GameController.hintBlocksInput() is true, so it is retried on the next frame instead of being
     // dropped.
     switch (pendingAction) {
      case 1:
       game.worldController.queueState(1);
       pendingAction = -1;
       break;
      case 2:
       GameLogic.requestState(16);
       resetPanel();
       pendingAction = -1;
       break;
      case 3:
       GameLogic.requestState(3);
       resetPanel();
       pendingAction = -1;
       break;
      case 4:
       GameLogic.requestState(15);
       resetPanel();
       pendingAction = -1;
       break;
      case 5:
       dialogOpen = true;
       GameLogic.stopMusic();
       MainCanvas.clearKey();
       DialogScreen.startTwoLines("是否要返回主菜单？", "是", "否");
       pendingAction = -1;
       break;
      case 7:
       if (!GameController.hintBlocksInput()) {
        GameLogic.requestState(18);
        resetPanel();
        pendingAction = -1;
       } else {
        closing = true;
       }
       break;
      default:
       break;
      }
    }
   }

   // Centers the panel on the 240x320 screen at its current size.
   int x = (240 - panelWidth) / 2;
   int y = (320 - panelHeight) / 2;
   BinFile titleAnim = ResourceCache.getResource(75);
   titleAnim.getCachedImage(0);
   titleAnim.getCachedImage(1);
   drawPanelFrame(g, 16318378, x, y, panelWidth, panelHeight, 14155565, cornerWidth, cornerHeight);
   // Rows and input are skipped until the panel is fully open.
   if (!opened) {
    return;
   }

   pendingAction = -1;
   // Codes 50, 53 and 56 are the MIDP KEY_NUM2, KEY_NUM5 and KEY_NUM8 values. Here -1 and -2 move
   // the selection like 2 and 8, and -5 and -6 confirm like 5.
   switch (MainCanvas.previousKey) {
    // -7 sets action id 1 directly and returns, so it skips the packed lookup below. The menu
    // closes and then queues world state 1.
    case -7:
     pendingAction = 1;
     closing = true;
     opened = false;
     GameLogic.playSoundEffect(1);
     return;
    case -6:
    case -5:
    case 53:
     pendingAction = selectedIndex;
     GameLogic.playSoundEffect(1);
     break;
    case -2:
    case 56:
     selectedIndex = MainCanvas.wrapNext(selectedIndex, 5, true);
     if (selectedIndex == 0) {
      scrollOffset = 0;
     } else if (selectedIndex >= scrollOffset + 5) {
      ++scrollOffset;
     }

     animFrame = 0;
     GameLogic.playSoundEffect(0);
     break;
    case -1:
    case 50:
     selectedIndex = MainCanvas.wrapPrev(selectedIndex, 5, true);
     if (selectedIndex == 4) {
      scrollOffset = 0;
     } else if (scrollOffset > 0 && scrollOffset > selectedIndex) {
      --scrollOffset;
     }

     animFrame = 0;
     GameLogic.playSoundEffect(0);
     break;
    default:
     break;
    }

   // Ids 4096 to 4127 match the row slots registered below as i + 4096. A tap on a new row only
   // moves the selection; a second tap on the same row chooses it.
   if (MainCanvas.previousKey >= 4096 && MainCanvas.previousKey <= 4127) {
    int previousSelection = selectedIndex;
    selectedIndex = MainCanvas.previousKey - 4096 + scrollOffset;
    if (selectedIndex == previousSelection) {
     pendingAction = selectedIndex;
     GameLogic.playSoundEffect(0);
    } else {
     GameLogic.playSoundEffect(1);
    }
   }

   // menu entry ids are packed as 4-bit values in 340593L
   if (pendingAction >= 0) {
    // A row number becomes an action id by taking the 4-bit group that starts at bit (scrollOffset
    // + row) * 4. For example, row 2 with no scroll uses bits 8 to 11.
    pendingAction = (int)(340593L >> (scrollOffset + pendingAction << 2) & 15L);
    closing = true;
    opened = false;
   }

   frameTick++;
   // frameTick wraps through 0 to 3.
   frameTick &= 3;
   int textY = 87;

   BinFile cursorAnim = ResourceCache.getResource(82);
   bounceOffset += bounceStep;
   if (Math.abs(bounceOffset) > 3) {
    bounceStep = -bounceStep;
   }

   for(int i = 0; i < 5; ++i) {
    // Each visible row looks up its entry id with the same shift as the chosen action.
    int entry = (int)(340593L >> (scrollOffset + i << 2) & 15L);
    g.setColor(0);
    if (selectedIndex == i + scrollOffset) {
     // The arrow and the highlight are drawn from cursorAnim.image after each getCachedImage call,
     // not from the call's return value.
     cursorAnim.getCachedImage(20);
     MainCanvas.graphics.drawImage(cursorAnim.image, 37 + bounceOffset, textY, 20);
     switch (animFrame) {
      case 0:
       cursorAnim.getCachedImage(17);
       ++animFrame;
       break;
      case 1:
       cursorAnim.getCachedImage(16);
       break;
      default:
       break;
     }
     MainCanvas.graphics.drawImage(cursorAnim.image, 67, textY - 4, 20);
    }

    // The row label is cursor frame entry + 3, except for entries 5 and 7, which use frames 48 and
    // 60 of resource 75.
    Image selectionImage = cursorAnim.getCachedImage(entry + 3);
    switch (entry) {
     case 5:
      MainCanvas.graphics.drawImage(getImage(75, 48), 77, textY, 20);
      break;
     case 7:
      MainCanvas.graphics.drawImage(getImage(75, 60), 77, textY, 20);
      break;
     default:
      MainCanvas.graphics.drawImage(selectionImage, 77, textY, 20);
      break;
    }

    // Rows get touch areas only while no dialog or popup is on screen. Rows are 29 pixels apart,
    // starting at y 87.
    if (!DialogScreen.isVisible() && !DialogScreen.isClosing() && !DialogScreen.isOpening() && !popupShowing) {
     MainCanvas.setSlot(i + 4096, 0, textY - 3, 240, 29);
    }
    textY += 29;
   }

   GameLogic.drawRightKeyNotice(getImage(75, 12), "返回", 16448422, 1336422);
   GameLogic.drawLeftKeyNotice(getImage(75, 19), "确定", 16448422, 1336422);
  }
 }

 /**
  * Prepares the pause menu as resetPanel does, also resets the selection and tip scroll, and loads
  * the shared images once.
  */
 public final void resetPanelDefaults() {
  scrollOffset = 0;
  selectedIndex = 0;
  if (backgroundImage == null) {
   try {
    shopIcon = Image.createImage("/0004.png");
    Image.createImage("/0000.png");
    Image.createImage("/0001.png");
    backgroundImage = Image.createImage("/0002.png");
    Image.createImage("/0003.png");
   } catch (IOException e) {
    // An IOException is only printed. If it happens before backgroundImage is assigned, the next
    // call tries the load again.
    e.printStackTrace();
   }
  }

  opening = true;
  closing = false;
  opened = false;
  dialogOpen = false;
  pendingAction = -1;
  maxWidth = 160;
  maxHeight = 320;
  targetHeight = 174;
  cornerWidth = 10;
  cornerHeight = 10;
  baseValue = 100;
  textScrollX = 206;
 }

 public final void drawShopMenu(Graphics g) {
  if (popupShowing) {
   return;
  } else {
   BinFile background = ResourceCache.getResource(81);
   MainCanvas.graphics.drawImage(background.getCachedImage(12), 0, 0, 20);
   GameLogic.drawOutlinedText(g, "援助", 120, 18, 17, 0, 16777215);
   pendingAction = -1;
   switch (MainCanvas.previousKey) {
    // -7 leaves the shop for state 6 and queues world state 1.
    case -7:
     game.worldController.queueState(1);
     GameLogic.requestState(6);
     pendingAction = -1;
     return;
    case -6:
    case -5:
    case 53:
     // Item 0 goes to purchase state 122 only while GameLogic.reliveEnabled is false; otherwise a
     // notice is shown. Items 1 and 2 always go to state 122 with their itemType.
     switch (selectedIndex) {
      case 0:
       if (!GameLogic.reliveEnabled) {
        game.itemType = 1;
        GameLogic.requestState(122);
       } else {
        DialogScreen.startWithText("您已购买!", 20);
       }
       break;
      case 1:
       game.itemType = 2;
       GameLogic.requestState(122);
       break;
      case 2:
       game.itemType = 3;
       GameLogic.requestState(122);
       break;
      default:
       break;
      }
      break;
    case -2:
    case 56:
     textScrollX = 206;
     selectedIndex = MainCanvas.wrapNext(selectedIndex, 3, true);
     if (selectedIndex == 0) {
      scrollOffset = 0;
     } else if (selectedIndex >= scrollOffset + 3) {
      ++scrollOffset;
     }

     animFrame = 0;
     break;
    case -1:
    case 50:
     textScrollX = 206;
     selectedIndex = MainCanvas.wrapPrev(selectedIndex, 3, true);
     if (selectedIndex == 2) {
      scrollOffset = 0;
     } else if (scrollOffset > 0 && scrollOffset > selectedIndex) {
      --scrollOffset;
     }

     animFrame = 0;
     break;
    default:
     break;
    }

    // As in the pause menu, a second tap on the same row sets pendingAction. That value is then
    // mapped through the packed ids and sets the shared closing flags.
    if (MainCanvas.previousKey >= 4096 && MainCanvas.previousKey <= 4127) {
     int previousSelection = selectedIndex;
     selectedIndex = MainCanvas.previousKey - 4096 + scrollOffset;
     if (selectedIndex == previousSelection) {
      pendingAction = selectedIndex;
     }
    }

    if (pendingAction >= 0) {
     pendingAction = (int)(340593L >> (scrollOffset + pendingAction << 2) & 15L);
     closing = true;
     opened = false;
    }

    frameTick++;
    frameTick &= 3;
    int textY = 87;
    bounceOffset += bounceStep;
    if (Math.abs(bounceOffset) > 3) {
     bounceStep = -bounceStep;
    }

    // Rows are drawn at y 87, 108 and 129, and the selected row gets its own outline color.
    for(int i = 0; i < 3; ++i) {
     g.setColor(0);
     if (i == 0) {
      g.setColor(16711680);
     } else {
      g.setColor(16777215);
     }

     GameLogic.drawOutlinedText(g, itemNames[i], 103, textY, 20, 16777215,
            selectedIndex == i ? 16711680 : 0);
     if (!DialogScreen.isVisible() && !DialogScreen.isClosing() && !DialogScreen.isOpening() && !popupShowing) {
      MainCanvas.setSlot(i + 4096, 0, textY - 3, 240, 21);
     }

     textY += 21;
    }

    // After three rows, textY is 150, so the tip box sits at y 182 and its text at 184, clipped to
    // x 20 through 220.
    GameLogic.fillRoundedBox(MainCanvas.graphics, 15, textY + 32, 210, 23, 16, 16, 16318378);
    String tipText = tipTexts[selectedIndex];
    int tipY = textY + 32 + 2;
    g.setClip(20, tipY, 200, 19);
    g.setColor(0);
    // A tip that fits in 200 pixels is centered with anchor 17 (HCENTER|TOP). A longer tip is
    // drawn from textScrollX.
    if (MainCanvas.font.stringWidth(tipText) <= 200) {
     g.drawString(tipText, 120, tipY, 17);
    } else {
     // scroll a tip that is wider than the box
     g.drawString(tipText, textScrollX, tipY, 20);
     // The text moves 4 pixels left per frame and restarts at x 240 once its right end has passed
     // x 0.
     textScrollX -= 4;
     if (textScrollX < -MainCanvas.font.stringWidth(tipText)) {
      textScrollX = 240;
     }
    }

    // Restores the full-screen clip so the key hints are not cut off.
    g.setClip(0, 0, 240, 320);
    GameLogic.drawRightKeyNotice(getImage(75, 12), "返回", 16448422, 1336422);
    GameLogic.drawLeftKeyNotice(getImage(75, 19), "确定", 16448422, 1336422);
   }
  }

 /**
  * Sets 200/110 panel targets and then calls setState(0), which overrides the width, the corners
  * and the height with the small-box values.
  */
 public final void openPanel() {
  opening = true;
  closing = false;
  opened = false;
  dialogOpen = false;
  pendingAction = -1;
  maxWidth = 200;
  targetHeight = 110;
  cornerWidth = 10;
  cornerHeight = 10;
  baseValue = 100;
  setState(0);
 }

 public final void setState(int newState) {
  state = newState;
  switch (newState) {
   case 0:
    opening = true;
    closing = false;
    opened = false;
    dialogOpen = false;
    pendingAction = -1;
    maxWidth = 240;
    cornerWidth = 8;
    cornerHeight = 8;
    // With 8-pixel corners, targetHeight is 58, so drawAnimatedBox aims at 74 pixels high (58 +
    // 16) and 240 wide.
    targetHeight = 38 + (cornerHeight << 1) + 4;
    baseValue = 100;
    return;
   // drawAnimatedBox sets state 1 when the box is fully open and state 3 when it has shrunk to
   // zero. States 2 and 3 clear the pending key first.
   case 1:
    opened = true;
    opening = false;
    return;
   case 2:
    MainCanvas.clearKey();
    closing = true;
    opened = false;
    return;
   case 3:
    MainCanvas.clearKey();
    closing = false;
    break;
   default:
    break;
  }
 }

 /**
  * Animates the setState-driven box in quarter steps and returns state, so the caller sees 1 once
  * the box is open and 3 once it is closed. With the setState(0) targets, the width runs 60, 120,
  * 180, 240 and the height 18, 36, 54, 72; then 90 is clamped to 74 and state becomes 1.
  */
 public final int drawAnimatedBox(Graphics g, int bgColor, int verticalOffset, boolean useBlink) {
  int targetWidth = maxWidth;
  int targetPanelHeight = maxHeight;
  if (targetPanelHeight > targetHeight + (cornerHeight << 1)) {
   targetPanelHeight = targetHeight + (cornerHeight << 1);
  }

  // The height floor is 38 plus both corners.
  if (targetPanelHeight < 38 + (cornerHeight << 1)) {
   targetPanelHeight = 38 + (cornerHeight << 1);
  }

  if (opening) {
   opened = false;
   panelWidth += targetWidth / 4;
   if (panelWidth > targetWidth) {
    panelWidth = targetWidth;
   }

   panelHeight += targetPanelHeight / 4;
   if (panelHeight > targetPanelHeight) {
    panelHeight = targetPanelHeight;
    setState(1);
   }
  } else if (closing) {
   opened = false;
   panelWidth -= targetWidth / 4;
   if (panelWidth < 0) {
    panelWidth = 0;
   }

   panelHeight -= targetPanelHeight / 4;
   if (panelHeight < 0) {
    panelHeight = 0;
    setState(3);
   }
  }

  int x = (240 - panelWidth) / 2;
  // verticalOffset moves the box center down by half its value, and the extra 2 pixels lift the
  // box.
  int y = (320 - panelHeight + verticalOffset) / 2;
  y -= 2;
  // The three nested boxes are skipped while the box is 20 pixels high or less, which covers the
  // first opening frame and the last closing frames.
  if (panelHeight > 20) {
   GameLogic.fillRoundedBox(g, x, y, panelWidth - 1, panelHeight - 1, cornerWidth << 1, cornerHeight << 1, 16765740);
   GameLogic.fillRoundedBox(g, x + cornerWidth, y + cornerHeight, panelWidth - (cornerWidth << 1), panelHeight - (cornerHeight << 1), cornerWidth << 1,
         cornerHeight << 1, 16514986);
   GameLogic.fillRoundedBox(g, x + cornerWidth, y + cornerHeight, panelWidth - (cornerWidth << 1), panelHeight - (cornerHeight << 1), 24, 24, 16318378);
  }

  if (!opened) {
   return state;
  } else {
   // Once the box is open, a blinking icon sits bottom-centered (anchor 33, BOTTOM|HCENTER) 13
   // pixels in from the right edge, and the whole box becomes touch area -5.
   drawBlinkIcon(g, x + panelWidth - 13, y + panelHeight);
   MainCanvas.setSlot(-5, x, y, panelWidth, panelHeight);
   return state;
  }
 }

 public static void drawBlinkIcon(Graphics g, int x, int y) {
  ++blinkFrame;
  g.drawImage(getImage(72, 0 + (blinkFrame % 2 == 0 ? 0 : 1)), x, y, 33);
 }

 /**
  * Starts the popup drawn by drawConfirmPanel; valid indices are 0 to 8. Indices 7 and 8 lay out
  * their text in a 164-pixel-wide area and size the panel from the line count. With 2 lines and a
  * 16-pixel font, the height is 2*16 + 32 + 32 = 96.
  */
 public static void showMessage(int messageIndex) {
  popupShowing = true;
  opening = true;
  closing = false;
  opened = false;
  dialogOpen = false;
  pendingAction = -1;
  maxWidth = 200;
  targetHeight = 110;
  cornerWidth = 10;
  cornerHeight = 10;
  baseValue = 100;
  messageType = messageIndex;
  if (messageIndex >= iconIds.length) {
   String text = messages[messageIndex - iconIds.length];
   int contentX = maxWidth - cornerWidth * 3 - 6;
   int contentY = maxHeight - (cornerHeight << 1);
   textRenderer.setText(text);
   textRenderer.layout(contentX, contentY, "\n", "$", false, false);
   targetHeight = textRenderer.count * MainCanvas.fontHeight + (MainCanvas.fontHeight << 1) + 32;
  }
 }

 public final void drawConfirmPanel(Graphics g) {
  if (!popupShowing) {
   return;
  }

  int targetWidth = maxWidth;
  int targetPanelHeight = maxHeight;
  if (targetPanelHeight > targetHeight + (cornerHeight << 1)) {
   targetPanelHeight = targetHeight + (cornerHeight << 1);
  }

  if (targetPanelHeight < MainCanvas.fontHeight * 3 + (cornerHeight << 1)) {
   targetPanelHeight = MainCanvas.fontHeight * 3 + (cornerHeight << 1);
  }

  // Keys are cleared on every animating frame, so presses during opening or closing are dropped.
  if (opening) {
   MainCanvas.clearKey();
   opened = false;
   panelWidth += targetWidth / 4;
   if (panelWidth > targetWidth) {
    panelWidth = targetWidth;
   }

   panelHeight += targetPanelHeight / 4;
   if (panelHeight > targetPanelHeight) {
    panelHeight = targetPanelHeight;
    opened = true;
    opening = false;
   }
  } else if (closing) {
   MainCanvas.clearKey();
   opened = false;
   panelWidth -= targetWidth / 4;
   if (panelWidth < 0) {
    panelWidth = 0;
   }

   panelHeight -= targetPanelHeight / 4;
   if (panelHeight < 0) {
    panelHeight = 0;
    closing = false;
    popupShowing = false;
    MainCanvas.clearKey();
    // -6 is the left choice and -7 the right. Types 0 and 5 save to the selected slot on -6. Type
    // 4 loads the slot, type 6 starts a new game, and types 7 and 8 set itemType 1 or 2 and
    // request state 122, while their -7 requests state 6.
    switch (messageType) {
     case 0:
     case 5:
      switch (pendingAction) {
       case -6:
        GameController.storeSlots(selectedIndex);
        game.worldController.saveGame(selectedIndex);
        updateRecordInfo();
        DialogScreen.startWithText("保存记录成功!", -1);
        GameLogic.playSoundEffect(3);
        break;
       default:
        break;
      }
      break;
     case 1:
      switch (pendingAction) {
       case -7:
        dialogOpen = false;
        resetPanel();
        GameLogic.playSound(0);
        break;
       case -6:
        dialogOpen = false;
        resetPanel();
        game.worldController.startState((byte) 5);
        break;
       default:
        break;
       }
      break;
     case 2:
      switch (pendingAction) {
       case -7:
        game.confirmingExit = false;
        GameLogic.playSound(0);
        break;
       case -6:
        game.confirmingExit = false;
        game.openExitScreen(true);
        break;
       default:
        break;
       }
      break;
     case 3:
      switch (pendingAction) {
       case -7:
        game.worldController.startState((byte) 5);
        break;
       case -6:
        GameLogic.requestState(18);
        break;
       default:
        break;
       }
      break;
     case 4:
      switch (pendingAction) {
       case -6:
        // A slot value of 0 or less starts a fresh game instead of loading.
        if (game.worldController.getSlots()[selectedIndex] <= 0) {
         game.worldController.resetGame();
         game.switchScene(0, true);
        } else {
         GameController.storeSlots(selectedIndex);
         game.worldController.loadGame(selectedIndex);
         game.worldController.enterMapCell((byte) 4);
         GameLogic.requestState(6);
        }

        GameLogic.playSoundEffect(3);
        break;
       default:
        break;
       }
      break;
     case 6:
      switch (pendingAction) {
       case -6:
        GameController.setMode(0);
        game.worldController.resetGame();
        game.switchScene(0, true);
        break;
       default:
        break;
       }
      break;
     case 7:
      switch (pendingAction) {
       case -7:
        GameLogic.requestState(6);
        game.worldController.queueState(1);
        break;
       case -6:
        game.itemType = 1;
        GameLogic.requestState(122);
        break;
       default:
        break;
       }
      break;
     case 8:
      switch (pendingAction) {
       case -7:
        GameLogic.requestState(6);
        game.worldController.queueState(1);
        break;
       case -6:
        game.itemType = 2;
        GameLogic.requestState(122);
        break;
       default:
        break;
      }
      break;
     default:
      break;
    }
   }
  }

  int x = (240 - panelWidth) / 2;
  int y = (320 - panelHeight) / 2;
  BinFile titleAnim = ResourceCache.getResource(75);
  titleAnim.getCachedImage(0);
  titleAnim.getCachedImage(1);
  drawPanelFrame(g, 16318378, x, y, panelWidth, panelHeight, 14155565, cornerWidth, cornerHeight);
  if (!opened) {
   return;
  } else {
   int textY = y + cornerHeight;
   int textX = x + cornerWidth + cornerWidth / 2;
   // When the height floor made the panel taller than targetHeight plus the corners, text starts
   // at (320 - targetHeight) / 2 instead of the top inset.
   if (targetHeight + (cornerHeight << 1) < targetPanelHeight) {
    textY = (320 - targetHeight) / 2;
   }

   textY += cornerHeight / 2;
   // Below messageType 7 the icon is shown. For 7 and 8 the text from showMessage is drawn,
   // centered at x 120 when it is one line and left-aligned otherwise.
   if (messageType < 7) {
    Image icon = getImage(75, iconIds[messageType]);
    g.drawImage(icon, x + (panelWidth - icon.getWidth()) / 2, y + (cornerHeight << 1), 20);
   } else {
    textRenderer.drawText(textRenderer.count <= 1 ? 120 : textX, textY, textRenderer.count <= 1 ? 17 : 20,
              1, true, true, 0, null);
   }

   // The button image holds two halves: the left half goes to the lower-left inner corner and the
   // right half to the lower right.
   Image buttons = getImage(75, 20);
   SimpleGroups.drawAnchored(MainCanvas.graphics, buttons, x + (cornerWidth << 1), y + panelHeight - buttons.getHeight() - (cornerHeight << 1), 0, 0, buttons.getWidth() / 2, buttons.getHeight(),
        20);
   SimpleGroups.drawAnchored(MainCanvas.graphics, buttons, x + panelWidth - buttons.getWidth() / 2 - (cornerWidth << 1), y + panelHeight - buttons.getHeight() - (cornerHeight << 1),
        buttons.getWidth() / 2, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
   // -7 or the right-half slot 9233 sets pendingAction -7; -6 or the left-half slot 9232 sets -6.
   // Either one starts closing.
   pendingAction = -1;
   switch (MainCanvas.previousKey) {
    case -7:
    case 9233:
     pendingAction = -7;
     closing = true;
     opened = false;
     MainCanvas.clearKey();
     GameLogic.playSoundEffect(1);
     break;
    case -6:
    case 9232:
     pendingAction = -6;
     closing = true;
     opened = false;
     MainCanvas.clearKey();
     GameLogic.playSoundEffect(1);
     break;
    default:
     break;
    }

   MainCanvas.clearKey();
   // The two slots cover the left and right halves of the screen from y 80 to 240.
   MainCanvas.setSlot(9232, 0, 80, 120, 160);
   MainCanvas.setSlot(9233, 120, 80, 120, 160);
  }
 }

 /**
  * Sets the same 200/110 targets and open state as showMessage, without touching popupShowing or
  * messageType.
  */
 public static void resetPanelTargets() {
  opening = true;
  closing = false;
  opened = false;
  dialogOpen = false;
  pendingAction = -1;
  maxWidth = 200;
  targetHeight = 110;
  cornerWidth = 10;
  cornerHeight = 10;
  baseValue = 100;
 }

 /**
  * A fixed yes/no popup with title frame 51, animated in fifth steps like the pause menu. After it
  * closes, -7 starts world state 5 and -6 requests state 18. Unlike drawConfirmPanel, it does not
  * check popupShowing.
  */
 public final void drawPopup(Graphics g) {
  int targetWidth = maxWidth;
  int targetPanelHeight = maxHeight;
  if (targetPanelHeight > targetHeight + (cornerHeight << 1)) {
   targetPanelHeight = targetHeight + (cornerHeight << 1);
  }

  if (targetPanelHeight < MainCanvas.fontHeight * 3 + (cornerHeight << 1)) {
   targetPanelHeight = MainCanvas.fontHeight * 3 + (cornerHeight << 1);
  }

  if (opening) {
   opened = false;
   panelWidth += targetWidth / 5;
   if (panelWidth > targetWidth) {
    panelWidth = targetWidth;
   }

   panelHeight += targetPanelHeight / 5;
   if (panelHeight > targetPanelHeight) {
    panelHeight = targetPanelHeight;
    opened = true;
    opening = false;
   }
  } else if (closing) {
   opened = false;
   panelWidth -= targetWidth / 5;
   if (panelWidth < 0) {
    panelWidth = 0;
   }

   panelHeight -= targetPanelHeight / 5;
   if (panelHeight < 0) {
    panelHeight = 0;
    closing = false;
    switch (pendingAction) {
     case -7:
      game.worldController.startState((byte) 5);
      break;
     case -6:
      GameLogic.requestState(18);
      break;
     default:
      break;
    }
   }
  }

  int x = (240 - panelWidth) / 2;
  int y = (320 - panelHeight) / 2;
  BinFile titleAnim = ResourceCache.getResource(75);
  titleAnim.getCachedImage(0);
  titleAnim.getCachedImage(1);
  drawPanelFrame(g, 16318378, x, y, panelWidth, panelHeight, 14155565, cornerWidth, cornerHeight);
  if (!opened) {
   return;
  } else {
   Image title = getImage(75, 51);
   g.drawImage(title, x + (panelWidth - title.getWidth()) / 2, y + (cornerHeight << 1), 20);
   Image buttons = getImage(75, 20);
   SimpleGroups.drawAnchored(MainCanvas.graphics, buttons, x + (cornerWidth << 1), y + panelHeight - buttons.getHeight() - (cornerHeight << 1), 0, 0, buttons.getWidth() / 2, buttons.getHeight(),
        20);
   SimpleGroups.drawAnchored(MainCanvas.graphics, buttons, x + panelWidth - buttons.getWidth() / 2 - (cornerWidth << 1), y + panelHeight - buttons.getHeight() - (cornerHeight << 1),
        buttons.getWidth() / 2, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
   pendingAction = -1;
   switch (MainCanvas.previousKey) {
    case -7:
    case 9233:
     pendingAction = -7;
     closing = true;
     opened = false;
     GameLogic.playSoundEffect(1);
     break;
    case -6:
    case 9232:
     pendingAction = -6;
     closing = true;
     opened = false;
     GameLogic.playSoundEffect(1);
     break;
    default:
     break;
    }

   MainCanvas.clearKey();
   MainCanvas.setSlot(9232, 0, 80, 120, 160);
   MainCanvas.setSlot(9233, 120, 80, 120, 160);
  }
 }

 /**
  * Selects slot 0 and builds recordInfo. This must run before drawSaveLoad, which reads recordInfo
  * without a null check.
  */
 public final void resetSelection() {
  selectedIndex = 0;
  scrollOffset = 0;
  updateRecordInfo();
 }

 private void updateRecordInfo() {
  if (recordInfo == null) {
   recordInfo = new String[3];
  }

  // A slot with a value above 0 shows the level name, then three dash-joined and three
  // colon-joined values from loadCalendar. Each value of 9 or less is padded with a 0, so the time
  // values 1, 5 and 9 become 1:05:09.
  if (game.worldController.getSlots()[selectedIndex] > 0) {
   recordInfo[0] = StageTexts.names[GameController.readSavedLevel(selectedIndex)];
   final int[] stats = GameController.loadCalendar(selectedIndex);
   recordInfo[1] = String.valueOf(stats[0]);
   recordInfo[1] = recordInfo[1].concat(new StringBuffer().append("-").append(stats[1] > 9 ? String.valueOf(stats[1])
             : new StringBuffer().append("0").append(String.valueOf(stats[1])).toString()).toString());
   recordInfo[1] = recordInfo[1]
           .concat(new StringBuffer().append("-").append(stats[2] > 9 ? String.valueOf(stats[2])
            : new StringBuffer().append("0").append(String.valueOf(stats[2])).toString()).toString());
   recordInfo[2] = String.valueOf(stats[3]);
   recordInfo[2] = recordInfo[2]
           .concat(new StringBuffer().append(":").append(stats[4] > 9 ? String.valueOf(stats[4])
            : new StringBuffer().append("0").append(String.valueOf(stats[4])).toString()).toString());
   recordInfo[2] = recordInfo[2]
           .concat(new StringBuffer().append(":").append(stats[5] > 9 ? String.valueOf(stats[5])
            : new StringBuffer().append("0").append(String.valueOf(stats[5])).toString()).toString());
  } else {
   // For an empty slot, only the middle line has text.
   recordInfo[0] = "";
   recordInfo[1] = "无记录";
   recordInfo[2] = "";
  }
 }

 public final void drawSaveLoad(Graphics g, boolean loading) {
  MainCanvas.fillBackground(0);
  Image titleImage = getImage(81, 12);
  MainCanvas.graphics.drawImage(titleImage, 0, 0, 20);
  BinFile titleAnim = ResourceCache.getResource(75);
  g.drawImage(titleAnim.getImage(24, (byte) -1), 120, -2, 17);
  g.drawImage(titleAnim.getCachedImage(loading ? 56 : 3), 120, 6, 17);
  frameTick++;
  frameTick &= 3;
  int textY = 87;
  BinFile cursorAnim = ResourceCache.getResource(82);
  bounceOffset += bounceStep;
  if (Math.abs(bounceOffset) > 3) {
   bounceStep = -bounceStep;
  }

  for(int i = 0; i < 3; ++i) {
   g.setColor(0);
   if (selectedIndex == i + scrollOffset) {
    cursorAnim.getCachedImage(20);
    MainCanvas.graphics.drawImage(cursorAnim.image, 37 + bounceOffset, textY, 20);
    switch (animFrame) {
     case 0:
      cursorAnim.getCachedImage(17);
      ++animFrame;
      break;
     case 1:
      cursorAnim.getCachedImage(16);
      break;
     default:
      break;
    }
    MainCanvas.graphics.drawImage(cursorAnim.image, 67, textY - 4, 20);

    int rowHeight = cursorAnim.image.getHeight() + 2;
    GameLogic.drawOutlinedText(g, i == 0 ? "自动存档" : new StringBuffer().append("存档 ").append(i).toString(), 120, textY, 17, 16777215, 0);
    textY += rowHeight;
    g.setColor(340845);

    for(int line = 0; line < 3; ++line) {
     TextBox.drawString(recordInfo[line], 120, textY, 17, false);
     textY += 21;
    }

    textY += 6;
   } else {
    GameLogic.drawOutlinedText(g, i == 0 ? "自动存档" : new StringBuffer().append("存档 ").append(i).toString(), 120, textY, 17, 16777215, 0);
    textY += 29;
   }
  }

  GameLogic.drawLeftKeyNotice(getImage(75, loading ? 55 : 2), loading ? "读取" : "保存", 16448422, 1336422);
  GameLogic.drawRightKeyNotice(getImage(75, 12), "返回", 16448422, 1336422);
  // The dialog result is polled each frame. The action runs only after the dialog has finished
  // closing, and the dialog is reset before acting.
  if (DialogScreen.isConfirmed()) {
   if (!DialogScreen.isClosing()) {
    DialogScreen.reset();
    if (loading) {
     if (game.worldController.getSlots()[selectedIndex] <= 0) {
      GameController.setMode(0);
      game.worldController.resetGame();
      game.switchScene(0, true);
     } else {
      GameController.storeSlots(selectedIndex);
      game.worldController.loadGame(selectedIndex);
      game.worldController.enterMapCell((byte) 4);
      GameLogic.requestState(6);
     }

     GameLogic.playSoundEffect(3);
    } else {
     GameController.storeSlots(selectedIndex);
     game.worldController.saveGame(selectedIndex);
     updateRecordInfo();
     DialogScreen.startWithText("保存记录成功!", -1);
     GameLogic.playSoundEffect(3);
    }

   }
  } else if (DialogScreen.isCancelled()) {
   DialogScreen.reset();
  }

  // Keys act only while no dialog or popup is on screen.
  if (!DialogScreen.isVisible() && !DialogScreen.isClosing() && !DialogScreen.isOpening() && !popupShowing) {
   switch (MainCanvas.previousKey) {
    case -7:
     // Stage 9 returns through the custom stage; other stages go back to the screen recorded in
     // saveLoadReturnState.
     if (GameController.currentLevel == 9) {
      GameLogic.requestState(6);
      game.startCustomStage();
      game.worldController.startState((byte) 5);
     } else {
      GameLogic.requestState(GameLogic.saveLoadReturnState);
      game.worldController.queueState(1);
     }

     GameLogic.playSoundEffect(1);
     return;
    case -6:
    case -5:
    case 53:
     // Loading an empty slot, or saving over a used one, asks a specific question; otherwise the
     // generic question is asked. The confirmed answer is handled above on a later frame.
     if (loading) {
      if (game.worldController.getSlots()[selectedIndex] <= 0) {
       DialogScreen.startTwoLines("无记录，是否开始新游戏？", "是", "否");
       return;
      }
     } else if (game.worldController.getSlots()[selectedIndex] > 0) {
      DialogScreen.startTwoLines("是否覆盖当前记录？", "是", "否");
      return;
     }

     DialogScreen.startTwoLines(loading ? "是否读取记录" : "是否保存记录", "是", "否");
     GameLogic.playSoundEffect(1);
     return;
    case -2:
    case 56:
     // Changing the slot rebuilds recordInfo for the new slot.
     selectedIndex = MainCanvas.wrapNext(selectedIndex, 3, true);
     if (selectedIndex == 0) {
      scrollOffset = 0;
     } else if (selectedIndex >= scrollOffset + 3) {
      ++scrollOffset;
     }

     animFrame = 0;
     updateRecordInfo();
     GameLogic.playSoundEffect(0);
     break;
    case -1:
    case 50:
     selectedIndex = MainCanvas.wrapPrev(selectedIndex, 3, true);
     if (selectedIndex == 2) {
      scrollOffset = 0;
     } else if (scrollOffset > 0 && scrollOffset > selectedIndex) {
      --scrollOffset;
     }

     animFrame = 0;
     updateRecordInfo();
     GameLogic.playSoundEffect(0);
     return;
    default:
     break;
   }
  }
 }

 /**
  * Draws mm:ss from a 13-frame strip with frame 12 as the separator, each piece one digit width
  * apart, always at x 70, y 126.
  */
 private static void drawClock(Image image, int minutes, int seconds, int x, int y) {
  int digitWidth = image.getWidth() / 13;
  SimpleGroups.drawNumber(image, minutes / 10, 13, 0, 70, 126, 20);
  int offset = digitWidth + 0;
  SimpleGroups.drawNumber(image, minutes % 10, 13, 0, offset + 70, 126, 20);
  offset += digitWidth;
  SimpleGroups.drawAnchored(MainCanvas.graphics, image, offset + 70, 126, digitWidth * 12, 0, digitWidth,
          image.getHeight(), 20);
  offset += digitWidth;
  SimpleGroups.drawNumber(image, seconds / 10, 13, 0, offset + 70, 126, 20);
  SimpleGroups.drawNumber(image, seconds % 10, 13, 0, offset + digitWidth + 70, 126, 20);
 }

 /**
  * Restarts the tally. Call this with a four-row array before the first drawLevelResult.
  */
 public final void setResultRows(int[][] newRows) {
  revealStep = 0;
  this.resultRows = newRows;
 }

 public final void drawLevelResult(Graphics g) {
  Image titleImage = getImage(81, 12);
  MainCanvas.graphics.drawImage(titleImage, 0, 0, 20);
  BinFile titleAnim = ResourceCache.getResource(75);
  g.drawImage(titleAnim.getImage(24, (byte) -1), 120, 0, 17);
  g.drawImage(titleAnim.getCachedImage(25), 120, 6, 17);
  // The row step counts are 3 when the value that row draws is 2 and 2 otherwise (the third row
  // draws its only value, resultRows[2][0]), and the last row has one step per entry.
  int[] rowSteps = {this.resultRows[0][1] == 2 ? 3 : 2, this.resultRows[1][1] == 2 ? 3 : 2, this.resultRows[2][0] == 2 ? 3 : 2, 1 + this.resultRows[3].length};
  // For ratings 0, 2 and 1 and two reward pairs, rowSteps is 2, 3, 2, 5, stepTotal is 12, and
  // rowEnds starts 2, 5, 7, 12.
  int stepTotal = 0;

  for(int i = 0; i < rowSteps.length; ++i) {
   stepTotal += rowSteps[i];
  }

  int[] rowEnds = new int[stepTotal];

  // rowEnds holds running totals of the counts, so rowEnds[i] - rowSteps[i] is the number of steps
  // before row i. Only the first rowSteps.length entries are filled.
  for(int i = 0; i < rowSteps.length; ++i) {
   rowEnds[i] = (i > 0 ? rowEnds[i - 1] : 0) + rowSteps[i];
  }

  // each row reveals one more step every 5 frames
  for(int i = 0; i < 4 && i < rowSteps.length; ++i) {
   for(int drawStep = 0; drawStep < (revealStep - (rowEnds[i] - rowSteps[i]) * 5) / 5; ++drawStep) {
    // In that example, row 1 starts after 2 steps (10 frames), so its first item shows at
    // revealStep 15, since (15 - 10) / 5 = 1. Before that the quotient is 0 or less and nothing
    // draws. drawStep is not capped at rowSteps[i]; larger values fall to the default cases.
    switch (i) {
     case 0:
      switch (drawStep) {
       case 0:
        g.drawImage(getImage(85, 2), 26, 62, 20);
        Image digits = getImage(75, 45);
        SimpleGroups.drawAnchored(MainCanvas.graphics, digits, 76, 78, 11 * digits.getWidth() / 13,
                0, digits.getWidth() / 13, digits.getHeight(), 20);
        // The max-health number blinks with powerBlinkTimer, which this screen also counts down.
        if (powerBlinkTimer > 0) {
         if (--powerBlinkTimer % 4 > 1) {
          SimpleGroups.drawNumberCentered(digits, GameController.getPlayer().getHealthMax(), 13, 0, 76 + digits.getWidth() / 13, 78, 20);
         }
        } else {
         SimpleGroups.drawNumberCentered(digits, GameController.getPlayer().getHealthMax(), 13, 0, 76 + digits.getWidth() / 13, 78, 20);
        }
        break;
       case 1:
        // A rating of 2 first shows the rating box, centered over a 42x22 area at 164, 76, and
        // then the icon on the next step. Other ratings show the icon at once.
        if (this.resultRows[0][1] == 2) {
         Image ratingBox = getImage(75, 47);
         g.drawImage(ratingBox, 164 - (ratingBox.getWidth() - 42) / 2, 76 - (ratingBox.getHeight() - 22) / 2, 20);
        } else {
         g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[0][1]]), 164, 76, 20);
        }
        break;
       case 2:
        g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[0][1]]), 164, 76, 20);
        break;
       default:
        break;
      }
      break;
     case 1:
      switch (drawStep) {
       case 0:
        g.drawImage(getImage(75, 46), 37, 123, 20);
        // resultRows[1][0] is divided by 12 to get seconds, so it is taken as a frame count at 12
        // frames per second. For example, 1500 frames is 125 seconds, shown as 02:05.
        drawClock(getImage(75, 45), this.resultRows[1][0] / 12 / 60, this.resultRows[1][0] / 12 % 60, 70, 126);
        break;
       case 1:
        if (this.resultRows[1][1] == 2) {
         Image ratingBox = getImage(75, 47);
         g.drawImage(ratingBox, 164 - (ratingBox.getWidth() - 42) / 2, 124 - (ratingBox.getHeight() - 22) / 2, 20);
         drawClock(getImage(75, 45), this.resultRows[1][0] / 12 / 60, this.resultRows[1][0] / 12 % 60, 70, 126);
        } else {
         g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[1][1]]), 164, 124, 20);
        }
        break;
       case 2:
        g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[1][1]]), 164, 124, 20);
        break;
       default:
        break;
      }
      break;
     case 2:
      switch (drawStep) {
       case 0:
        g.drawImage(getImage(75, 13), 37, 173, 20);
        break;
       case 1:
        if (this.resultRows[2][0] == 2) {
         Image ratingBox = getImage(75, 47);
         g.drawImage(ratingBox, 164 - (ratingBox.getWidth() - 42) / 2, 124 - (ratingBox.getHeight() - 22) / 2 + 50, 20);
        } else {
         g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[2][0]]), 164, 174, 20);
        }
        break;
       case 2:
        g.drawImage(getImage(75, this.ratingIconIds[this.resultRows[2][0]]), 164, 174, 20);
        break;
       default:
        break;
      }
      break;
     case 3:
      switch (drawStep) {
       case 0:
        g.drawImage(getImage(75, 15), 37, 223, 20);
        break;
       default:
        break;
      }
      // Each entry in resultRows[3] is a pair (kind, amount): kind 0 uses the score icon and kind 1 the
      // coin icon. Entries appear one per step after the row header.
      for(int entry = 0; entry < this.resultRows[3].length / 2 && entry < drawStep - 1; ++entry) {
       switch (this.resultRows[3][entry << 1]) {
        case 0:
         g.drawImage(getImage(85, 4), 124, 227 + entry * 30, 20);
         break;
        case 1:
         g.drawImage(getImage(85, 8), 124, 227 + entry * 30, 20);
         break;
        default:
         break;
       }

       Image digits = getImage(75, 45);
       SimpleGroups.drawNumberCentered(digits, this.resultRows[3][(entry << 1) + 1], 13, 0,
               180 - SimpleGroups.countDigits(this.resultRows[3][(entry << 1) + 1]) * digits.getWidth() / 26 - 4, 223 + entry * 30, 20);
      }
      break;
     default:
      break;
    }
   }
  }

  // Rewards are added in exactly one frame, when revealStep equals stepTotal * 5 (60 in the
  // example). After that, the continue hint and key are active.
  if (this.revealStep == stepTotal * 5) {
   for(int i = 0; i < this.resultRows[3].length / 2; ++i) {
    switch (this.resultRows[3][i << 1]) {
     case 0:
      g.drawImage(getImage(85, 4), 124, 227 + i * 30, 20);
      GameController.getPlayer().addScore(this.resultRows[3][(i << 1) + 1]);
      break;
     case 1:
      g.drawImage(getImage(85, 8), 124, 227 + i * 30, 20);
      GameController.getPlayer().addCoins(this.resultRows[3][(i << 1) + 1]);
      break;
     default:
      break;
    }
   }
  } else if (this.revealStep > stepTotal * 5) {
   GameLogic.drawLeftKeyNotice(getImage(75, 52), "继续", 16448422, 1336422);
   switch (MainCanvas.previousKey) {
    // With GameFlags.musicEnabled set, -6 queues world state 100 and returns without advanceStage
    // or the sound. Otherwise it advances directly.
    case -6:
     System.out.println("进入");
     if (GameFlags.musicEnabled) {
      game.worldController.queueState(100);
      return;
     }
     this.advanceStage();
     GameLogic.playSoundEffect(1);
     break;
    default:
     break;
    }
  }

  ++this.revealStep;
 }

 /**
  * Shows the upload prompt text. -7 calls advanceStage on game.popup; -6 requests state 33 and
  * starts a score upload with GameLogic.score and its rank name.
  */
 public final void drawConfirm(Graphics g) {
  BinFile background = ResourceCache.getResource(81);
  MainCanvas.graphics.drawImage(background.getCachedImage(12), 0, 0, 20);
  GameLogic.fillRoundedBox(MainCanvas.graphics, 12, 12, 216, 296, 16, 16, 16318378);
  g.setColor(0);
  game.popup.uploadPrompt.draw(20, 30, 20, false, 2, false, false, false, 1);
  GameLogic.drawLeftHint("确认", 0);
  GameLogic.drawRightHint("返回", 0);
  switch (MainCanvas.previousKey) {
   case -7:
    game.popup.advanceStage();
    break;
   case -6:
    GameLogic.requestState(33);
    ScoreUploader.startUpload(
            GameLogic.score,
            GameLogic.getRankName(GameLogic.score)
    );
    return;
   default:
    break;
  }
 }

 /**
  * Deactivates the player and clears the save and boss flags. paused is set to the inverse of
  * gameOver before the scene switch.
  */
 public final void advanceStage() {
  GameController.getPlayer().setActive(false);
  GameController.savePending = false;
  GameController.paused = !GameController.gameOver;
  GameController.bossFight = false;
  GameController.bossTarget = null;
  if (GameController.gameOver) {
   game.switchScene(37, true);
  } else {
   // currentLevel is incremented and used as the stage number: stages 1 to 12 map to fixed
   // scenes, and later stages come from DataTables. Only stage 1 leaves paused false.
   switch (++GameController.currentLevel) {
    case 1:
     GameController.paused = false;
     game.switchScene(4, true);
     return;
    case 2:
     game.switchScene(5, true);
     return;
    case 3:
     game.switchScene(8, true);
     return;
    case 4:
     game.switchScene(11, true);
     return;
    case 5:
     game.switchScene(12, true);
     return;
    case 6:
     game.switchScene(16, true);
     return;
    case 7:
     game.switchScene(19, true);
     return;
    case 8:
     game.switchScene(20, true);
     return;
    case 9:
     game.switchScene(23, true);
     return;
    case 10:
     game.switchScene(26, true);
     return;
    case 11:
     game.switchScene(30, true);
     return;
    case 12:
     game.switchScene(31, true);
     return;
    default:
     // Any other stage number enters the area and first map from DataTables, with the first map
     // offset by GameController.sceneIndex and the argument 1.
     game.worldController.enterWithPosition(DataTables.getStageArea(GameController.currentLevel),
             DataTables.getStageFirstMap(GameController.currentLevel) + GameController.sceneIndex, 1);
   }
  }
 }

 public final void drawOverlay(Graphics g) {
 }

 /**
  * Returns the frame from the cached resource, or null when the resource is absent. Many callers
  * here call getWidth on the result or draw it directly, so the resource must be loaded first.
  */
 public static Image getImage(int resourceId, int frame) {
  return ResourceCache.getResource(resourceId) != null ? ResourceCache.getResource(resourceId)
          .getImage(frame, (byte) -1) : null;
 }
}
