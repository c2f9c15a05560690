/*
 * Draws and drives a single modal box over a 176 by 220 screen, with all of its state in static
 * fields. An open call (openText, openFromStream or openChoice) sets the mode, lays the text out
 * in the shared StringTable and starts the grow animation. drawDialog is then called each frame:
 * it animates the panel, draws the content of the current mode and reads GameCanvas key state.
 * When a mode accepts a key it sets the confirmed, cancelled or resultReady flags and calls
 * finish, which starts the shrink animation; callers poll the is* getters, and resetState clears
 * the flags.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class DialogBox
{
	/**
	 * Counts settled frames since the box opened or last closed; it drives the cursor blink and
	 * the key delay and timeout of modes 0 and 4.
	 */
	private static int frameTick;

	/**
	 * Frames after which modes 0 and 4 close by themselves; -1 means they wait for a key instead.
	 */
	private static int timeoutFrames;
	public static byte mode;
	/**
	 * Raised by each open call and lowered by finish.
	 */
	private static int openCount;
	private static boolean opening;
	private static boolean closing;
	/**
	 * True only while the panel is at full size; content drawing and key handling in drawDialog
	 * run only then.
	 */
	private static boolean settled;
	private static boolean pending;
	/**
	 * When false, the panel height follows the laid-out text instead of fullHeight.
	 */
	private static boolean sizeLocked;
	private static int curWidth;
	private static int curHeight;
	private static boolean visible;
	private static boolean confirmed;
	private static boolean cancelled;
	private static boolean resultReady;
	private static StringTable textBox;
	private static int insetX;
	private static int insetY;
	private static int contentHeight;
	private static int selectedIndex;
	private static int textColor;
	private static int itemColor;
	private static int highlightColor;
	private static int cornerSize;
	private static int stepCount;
	/**
	 * 0xFFFFFFF marks no close key; 0xFFFFFFE and 0xFFFFFFD each select a fixed key group in
	 * drawDialog; any other value must equal GameCanvas.keyCode exactly.
	 */
	private static int closeKey;
	private static int fullWidth;
	private static int fullHeight;
	private static int backgroundColor;
	private static int borderColor;
	private static String leftText;
	private static String rightText;
	/**
	 * Items of the list, picker and paged modes (2 to 4). Nothing sets them up, so the array
	 * stays empty.
	 */
	private static Object[] items = new Object[0];

	static
	{
		textBox = new StringTable();
		insetX = 7;
		insetY = 7;
		fullWidth = 176;
		fullHeight = 220;
		sizeLocked = false;
		pending = false;
		closeKey = 0xFFFFFFF;
	}

	/**
	 * Replaces the static defaults: the insets grow from 7 to 10 and the palette is set, while the
	 * size stays 176 by 220 and the height again follows the content.
	 */
	public static void initDefaults()
	{
		insetX = 10;
		insetY = 10;
		cornerSize = 100;
		borderColor = 0xD7FF2D;
		backgroundColor = 0xFFF798;
		textColor = 0;
		textBox.color = 0x173D03;
		fullWidth = Math.min(176, 176);
		fullHeight = Math.min(220, 220);
		sizeLocked = false;
		itemColor = 0x8B2805;
		highlightColor = 0xFF0000;
	}

	public static boolean isVisible()
	{
		return visible;
	}

	public static boolean isConfirmed()
	{
		return confirmed;
	}

	public static boolean isCancelled()
	{
		return cancelled;
	}

	public static boolean isResultReady()
	{
		return resultReady;
	}

	public static boolean isClosing()
	{
		return closing;
	}

	public static boolean isOpening()
	{
		return opening;
	}

	/**
	 * Clears the outcome flags and the close key but leaves the animation alone, so a box that is
	 * still shrinking keeps shrinking.
	 */
	public static void resetState()
	{
		pending = false;
		resultReady = false;
		closeKey = 0xFFFFFFF;
		confirmed = false;
		cancelled = false;
		clearStepState();
	}

	/**
	 * True once stepCount is past the last item index; with no items it is already true at step 0.
	 */
	private static boolean isStepLimitReached()
	{
		if (stepCount > items.length - 1)
		{
			return true;
		}

		return false;
	}

	/**
	 * Moves mode 4 to its next page by shrinking the box; when the shrink ends, drawDialog reopens
	 * it with items[stepCount]. With three items, advancing from step 2 gives 3, the limit check
	 * turns true and the box is hidden instead of reopened.
	 */
	private static void advanceStep()
	{
		if (isStepLimitReached())
		{
			return;
		}

		stepCount++;
		closing = true;
		settled = false;
	}

	// Blinking "continue" cursor, alternating between two frames
	private static void drawCursor(Graphics g, int x, int y)
	{
		g.drawImage(GameMenu.getImage(72, frameTick % 2 == 0 ? 0 : 1), x, y, 1 | 32);
		g.drawImage(GameMenu.getImage(72, 17), x, y - 7, 1 | 32);
	}

	public static void drawDialog(Graphics g)
	{
		if (!visible)
		{
			return;
		}

		int targetWidth = fullWidth;
		int targetHeight = fullHeight;

		// Height is clamped between three text lines and the content, each plus the top and bottom
		// insets; with insetY 10 and lineHeight 16 the box is never shorter than 68.
		if (!sizeLocked)
		{
			if (targetHeight > contentHeight + (insetY << 1))
			{
				targetHeight = contentHeight + (insetY << 1);
			}

			if (targetHeight < GameCanvas.lineHeight * 3 + (insetY << 1))
			{
				targetHeight = GameCanvas.lineHeight * 3 + (insetY << 1);
			}
		}

		// Each frame adds a fifth of the target size. For a target height of 100 the height runs
		// 20, 40, 60, 80, 100, 120; only the step past the target clamps it and settles the box,
		// so opening takes six frames. The width is clamped on its own and does not end the
		// animation.
		if (opening)
		{
			settled = false;
			curWidth += targetWidth / 5;

			if (curWidth > targetWidth)
			{
				curWidth = targetWidth;
			}

			curHeight += targetHeight / 5;

			if (curHeight > targetHeight)
			{
				curHeight = targetHeight;
				settled = true;
				opening = false;
			}
		}
		else if (closing)
		{
			// Shrinks by the same fifths; the box stops closing only once the height goes below
			// zero, one frame after it reaches zero.
			settled = false;
			curWidth -= targetWidth / 5;

			if (curWidth < 0)
			{
				curWidth = 0;
			}

			curHeight -= targetHeight / 5;

			if (curHeight < 0)
			{
				curHeight = 0;
				closing = false;

				// Mode 4 reopens with the next page while items remain; in every other case the
				// box is just hidden.
				switch (mode)
				{
				case 4:
					if (isStepLimitReached())
					{
						visible = false;
					}
					else if (!isStepLimitReached())
					{
						frameTick = 0;
						opening = true;
						closing = false;
						settled = false;
						visible = true;
						// The next page wraps to fullWidth less two insets and 6.
						layoutText((String) items[stepCount], fullWidth - (insetX << 1) - 6, fullHeight - (insetY << 1));
						contentHeight = textBox.lineCount * GameCanvas.lineHeight + GameCanvas.lineHeight;
					}

					break;
				default:
					visible = false;

					break;
				}
			}
		}

		// Centres the panel on the 176 by 220 screen, so it grows and shrinks about the middle.
		int drawX = (176 - curWidth) / 2;
		int drawY = (220 - curHeight) / 2;

		ImageResource boxImg = ResourceCache.getResource(75);
		boxImg.setFrame(0);
		boxImg.setFrame(1);
		GameMenu.drawRoundedPanel(g, backgroundColor, drawX, drawY, curWidth, curHeight, borderColor, insetX - 2, insetY - 2);

		// While the box is animating, only the panel is drawn and no key is read.
		if (!settled)
		{
			return;
		}

		int textTopY = drawY + insetY;
		int rightLabelX = 0;

		int textLeftX = drawX + insetX + (insetX / 2);

		// Text shorter than the panel is centred vertically on the screen instead of being placed
		// under the top inset.
		if (contentHeight + (insetY << 1) < targetHeight)
		{
			textTopY = (220 - contentHeight) / 2;
		}

		int textY = textTopY + insetY / 2;

		switch (mode)
		{
		case 0:
			// A single line is centred at x 88, half the screen width, with anchor 17
			// (HCENTER|TOP); longer text is left-aligned with anchor 20 (LEFT|TOP).
			textBox.draw(textBox.lineCount <= 1 ? 88 : textLeftX, textY, textBox.lineCount <= 1 ? 17 : 20, 1, true, true, 0, null);

			drawCursor(g, drawX + curWidth - 15, drawY + curHeight - 5);
			frameTick++;

			if (timeoutFrames == -1)
			{
				// Keys are ignored until the third settled frame.
				if (frameTick > 2)
				{
					if (closeKey != 0xFFFFFFF)
					{
						// 0xFFFFFFE, which the text open calls set, accepts any key of this group,
						// its own value included.
						if (closeKey == 0xFFFFFFE)
						{
							switch (GameCanvas.keyCode)
							{
							case -5:
							case 53:
							case 103:
							case 268435454:
								resultReady = true;

								finish();
								GameController.startCooldown(1);

								break;
							}
						}
						else if (closeKey == 0xFFFFFFD)
						{
							// 0xFFFFFFD accepts only this pair of codes.
							switch (GameCanvas.keyCode)
							{
							case -7:
							case 268435453:
								finish();

								resultReady = true;

								GameController.startCooldown(1);

								break;
							}
						}
						else if (GameCanvas.keyCode == closeKey)
						{
							finish();

							resultReady = true;

							GameController.startCooldown(1);
						}
					}
					else if (GameCanvas.keyCode != 0xFFFFFFF)
					{
						// With no close key set, any key other than the no-key value closes the
						// box.
						finish();

						resultReady = true;

						GameController.startCooldown(1);
					}

					break;
				}

				return;
			}

			// With a timeout, any key or frameTick reaching timeoutFrames closes the box. A timeout
			// of 30 closes it on the thirtieth settled frame.
			if ((frameTick < timeoutFrames) && (GameCanvas.keyCode == 0xFFFFFFF))
			{
				break;
			}

			finish();

			resultReady = true;

			GameController.startCooldown(1);

			return;
		case 1:
			textBox.draw(textBox.lineCount <= 1 ? 88 : textLeftX, textY, textBox.lineCount <= 1 ? 17 : 20, 1, true, true, 0, null);

			g.setColor(textColor);

			// The two labels sit in the bottom corners: leftText anchored LEFT|BOTTOM at the text
			// margin, and rightText anchored RIGHT|BOTTOM one inset inside the right edge.
			rightLabelX = drawX + targetWidth - insetX;

			g.drawString(leftText, textLeftX, drawY + targetHeight - insetY - 1, 36);
			g.drawString(rightText, rightLabelX, drawY + targetHeight - insetY - 1, 40);

			// One key group confirms and another cancels; either one then sets resultReady and
			// closes the box, and any other key leaves it open.
			switch (GameCanvas.keyCode)
			{
			case -6:
			case 9232:
				confirmed = true;

				break;
			case -7:
			case 9233:
				cancelled = true;

				break;
			default:
				return;
			}

			resultReady = true;

			finish();

			GameController.startCooldown(1);

			break;
		// Mode 2 lists the items centred, one per line, with the selected one drawn in
		// highlightColor.
		case 2:
			for (int i = 0, iy = textY; i < items.length; i++, iy += GameCanvas.lineHeight)
			{
				g.setColor(i == selectedIndex ? highlightColor : itemColor);
				g.drawString((String) items[i], 88, iy, 17);
			}

			// The selection wraps around: with three items, moving up from 0 goes to 2 and moving
			// down from 2 goes back to 0.
			switch (GameCanvas.keyCode)
			{
			case -1:
			case 50:
				selectedIndex--;

				if (selectedIndex < 0)
				{
					selectedIndex = items.length - 1;
				}

				GameController.startCooldown(0);

				return;
			case -2:
			case 56:
				selectedIndex++;

				if (selectedIndex > items.length - 1)
				{
					selectedIndex = 0;
				}

				GameController.startCooldown(0);

				return;
			case -5:
			case 53:
				confirmed = true;

				finish();

				GameController.startCooldown(1);

				break;
			default:
				return;
			}

			break;
		// Mode 3 shows selectedIndex between two small drawn arrows, with the items listed below
		// it.
		case 3:
			int vArrowY = textY + 9 + 5;

			// left and right arrows around the value
			g.drawLine(60, vArrowY, 60, vArrowY - 6);
			g.drawLine(59, vArrowY, 56, vArrowY - 3);
			g.drawLine(56, vArrowY - 3, 59, vArrowY - 6);
			g.drawLine(116, vArrowY, 116, vArrowY - 6);
			g.drawLine(117, vArrowY, 120, vArrowY - 3);
			g.drawLine(120, vArrowY - 3, 117, vArrowY - 6);

			g.drawString("" + selectedIndex, 88, textY, 17);

			for (int i = 0, iy = textY + (GameCanvas.lineHeight + 5); i < items.length; i++, iy += GameCanvas.lineHeight)
			{
				g.drawString((String) items[i], 88, iy, 17);
			}

			// When keyMode is above 3, the alternate key code is read instead.
			int keyCode = GameCanvas.keyMode > 3 ? GameCanvas.altKeyCode : GameCanvas.keyCode;

			switch (keyCode)
			{
			case -3:
			case 52:
				selectedIndex--;

				if (selectedIndex < 0)
				{
					selectedIndex = 0;
				}

				GameController.startCooldown(0);

				break;
			case -4:
			case 54:
				selectedIndex++;

				if (selectedIndex > 0)
				{
					selectedIndex = 0;
				}

				GameController.startCooldown(0);

				break;
			case -6:
				confirmed = true;

				finish();

				GameController.startCooldown(1);

				break;
			case -7:
				cancelled = true;

				finish();

				GameController.startCooldown(1);

				break;
			default:
				return;
			}

			break;
		// Mode 4 pages through the items like mode 0, but while stepCount has not passed the last
		// index, a close key or timeout moves to the next page instead of finishing.
		case 4:
			textBox.draw(textBox.lineCount <= 1 ? 88 : textLeftX, textY, textBox.lineCount <= 1 ? 17 : 20, 1, true, true, 0, null);

			drawCursor(g, drawX + curWidth - 13, drawY + curHeight - 3);
			frameTick++;

			if (timeoutFrames == -1)
			{
				if (frameTick > 2)
				{
					if (closeKey != 0xFFFFFFF)
					{
						if (closeKey == 0xFFFFFFE)
						{
							switch (GameCanvas.keyCode)
							{
							case -6:
							case -5:
							case 53:
							case 103:
							case 268435454:
								if (isStepLimitReached())
								{
									resultReady = true;

									finish();
								}
								else
								{
									advanceStep();
								}

								GameController.startCooldown(1);

								break;
							}
						}
						else if (closeKey == 0xFFFFFFD)
						{
							switch (GameCanvas.keyCode)
							{
							case -7:
							case 268435453:
								if (isStepLimitReached())
								{
									resultReady = true;

									finish();
								}
								else
								{
									advanceStep();
								}

								GameController.startCooldown(1);

								break;
							}
						}
						else if (GameCanvas.keyCode == closeKey)
						{
							if (isStepLimitReached())
							{
								resultReady = true;

								finish();

								GameController.startCooldown(1);
							}
							else
							{
								advanceStep();

								GameController.startCooldown(1);
							}
						}
					}
					else if (GameCanvas.keyCode != 0xFFFFFFF)
					{
						if (isStepLimitReached())
						{
							resultReady = true;

							finish();

							GameController.startCooldown(1);
						}
						else
						{
							advanceStep();

							GameController.startCooldown(1);
						}
					}

					break;
				}

				return;
			}

			if ((frameTick < timeoutFrames) && (GameCanvas.keyCode == 0xFFFFFFF))
			{
				break;
			}

			if (isStepLimitReached())
			{
				resultReady = true;

				finish();

				GameController.startCooldown(1);

				return;
			}

			advanceStep();

			GameController.startCooldown(1);

			break;
		}
	}

	/**
	 * Reads the text from the stream into the shared StringTable instead of taking a String; apart
	 * from that it opens mode 0 the same way openText does.
	 */
	public static void openFromStream(DataInputStream stream, int timeout)
	{
		clearStepState();

		closeKey = 0xFFFFFFE;
		resultReady = false;
		mode = 0;

		openCount++;

		frameTick = 0;

		timeoutFrames = timeout;

		opening = true;
		closing = false;
		settled = false;
		visible = true;

		// With the insets set by initDefaults, this wraps text to 176 - 30 - 6 = 140 pixels wide
		// and up to 220 - 20 = 200 high.
		int wrapWidth = fullWidth - (insetX * 3) - 6;
		int wrapHeight = fullHeight - (insetY << 1);

		textBox.load(stream);
		textBox.layout(wrapWidth, wrapHeight, "\n", "$", false, false);

		// One spare line is added, so four laid-out lines at lineHeight 16 give a content height
		// of 80.
		contentHeight = textBox.lineCount * GameCanvas.lineHeight + GameCanvas.lineHeight;

		GameController.startCooldown(2);
	}

	public static void openText(String text, int timeout)
	{
		clearStepState();

		closeKey = 0xFFFFFFE;
		resultReady = false;
		mode = 0;

		openCount++;

		frameTick = 0;

		timeoutFrames = timeout;

		opening = true;
		closing = false;
		settled = false;
		visible = true;

		int contentWidth  = fullWidth - (insetX * 3) - 6;
		int contentHeight = fullHeight - (insetY << 1);
		layoutText(text, contentWidth, contentHeight);

		DialogBox.contentHeight = textBox.lineCount * GameCanvas.lineHeight + GameCanvas.lineHeight;

		GameController.startCooldown(2);
	}

	/**
	 * Opens mode 1; closeKey, frameTick and timeoutFrames keep their values because mode 1 reads
	 * none of them.
	 */
	public static void openChoice(String text, String leftLabel, String rightLabel)
	{
		clearStepState();

		resultReady = false;
		mode = 1;

		openCount++;

		opening = true;
		closing = false;
		settled = false;
		visible = true;
		leftText = leftLabel;
		rightText = rightLabel;

		int contentWidth  = fullWidth - (insetX * 3) - 6;
		int contentHeight = fullHeight - (insetY << 1);
		layoutText(text, contentWidth, contentHeight);

		// Two spare lines leave room for the labels under the text.
		DialogBox.contentHeight = textBox.lineCount * GameCanvas.lineHeight + (GameCanvas.lineHeight << 1);

		GameController.startCooldown(2);
	}

	private static void clearStepState()
	{
		pending = false;
		stepCount = 0;
	}

	/**
	 * Starts the shrink animation and clears the close key and the paging step; the outcome flags
	 * stay set for the caller.
	 */
	private static void finish()
	{
		closeKey = 0xFFFFFFF;
		openCount--;
		frameTick = 0;
		closing = true;
		settled = false;

		clearStepState();
	}

	/**
	 * Replaces the text in the shared StringTable and wraps it again, passing the same separators
	 * as openFromStream.
	 */
	private static void layoutText(String text, int width, int height)
	{
		textBox.setText(text);
		textBox.layout(width, height, "\n", "$", false, false);
	}
}
