package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text split into lines. Database tables use it as rows (one row per line), the dialogs
 * use it as word-wrapped text that is drawn whole (drawText) or a page at a time (draw).
 * A record in a pack is the text as DataOutputStream.writeUTF writes it, rows separated by '\n'.
 */
public final class TextBox
{
    private String text;
    private String[] lines;
    /**
     * Number of lines: table rows after load or setText, wrapped lines after layout.
     */
    public int count;
    /**
     * First line of the page that draw shows.
     */
    public int offset;
    /**
     * Lines per page for draw, isFinished and turnPage; set by the caller.
     */
    public int pageLines;
    /**
     * Colour of the text.
     */
    public int color;
    // Characters of the current page already shown while draw reveals the text step by step.
    private int shown;
    
    public TextBox() {
        this.setText("");
    }
    
    /**
     * Reads one record at the stream's position; a read error leaves the box empty.
     */
    public void load(final DataInputStream in) {
        String record = "";
        try {
            record = in.readUTF();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.setText(record);
    }
    
    /**
     * Sets the text and splits it into lines at '\n'; null is taken as empty text.
     */
    public void setText(final String text) {
        this.text = (text == null) ? "" : text;
        this.lines = this.text.length() == 0 ? new String[0] : split(this.text, "\n");
        this.count = this.lines.length;
        this.offset = 0;
        this.shown = 0;
    }
    
    public String getLine(final int index) {
        return this.lines[index];
    }
    
    /**
     * Splits s at every sep; empty pieces are kept, so "1||2" gives three pieces.
     */
    public static String[] split(final String s, final String sep) {
        final Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + sep.length();
        }
        parts.addElement(s.substring(start));
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
    
    /**
     * Wraps the text to width pixels in MainCanvas.font. nl and mark both force a line break.
     * Chinese text breaks between any two characters; other text breaks at the last space that
     * fits, or anywhere when a word is wider than the line. outline makes every line 2 pixels
     * wider (as drawn by drawString with outline). Without paging, only the lines that fit in
     * height pixels are kept; with paging all lines are kept and shown pageLines at a time.
     */
    public void layout(final int width, final int height, final String nl, final String mark, final boolean outline, final boolean paged) {
        final int maxWidth = outline ? width - 2 : width;
        final Vector out = new Vector();
        final String[] paragraphs = split(this.text, nl);
        for (int i = 0; i < paragraphs.length; ++i) {
            final String[] parts = split(paragraphs[i], mark);
            for (int j = 0; j < parts.length; ++j) {
                wrap(parts[j], maxWidth, out);
            }
        }
        int size = out.size();
        if (!paged && size > height / getLineHeight(outline, 0)) {
            size = height / getLineHeight(outline, 0);
        }
        this.lines = new String[size];
        for (int i = 0; i < size; ++i) {
            this.lines[i] = (String)out.elementAt(i);
        }
        this.count = size;
        this.offset = 0;
        this.shown = 0;
    }
    
    private static void wrap(final String s, final int width, final Vector out) {
        int start = 0;
        while (true) {
            int end = start;
            int lineWidth = 0;
            int lastSpace = -1;
            while (end < s.length()) {
                final char c = s.charAt(end);
                final int w = MainCanvas.font.charWidth(c);
                if (lineWidth + w > width && end > start) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = end;
                }
                lineWidth += w;
                ++end;
            }
            if (end >= s.length()) {
                out.addElement(s.substring(start));
                return;
            }
            // An ASCII letter or digit on both sides of the break would split a word: go back to
            // the last space of the line when there is one.
            if (isWordChar(s.charAt(end)) && isWordChar(s.charAt(end - 1)) && lastSpace > start) {
                end = lastSpace;
            }
            out.addElement(s.substring(start, end));
            start = end;
            while (start < s.length() && s.charAt(start) == ' ') {
                ++start;
            }
            if (start >= s.length()) {
                return;
            }
        }
    }
    
    private static boolean isWordChar(final char c) {
        return c > ' ' && c < 128;
    }
    
    /**
     * Pixel step from one line to the next: the font height, 2 more with outline, plus gap.
     */
    public static int getLineHeight(final boolean outline, final int gap) {
        return MainCanvas.fontHeight + (outline ? 2 : 0) + gap;
    }
    
    /**
     * Draws s on MainCanvas.graphics in its current colour and font; outline puts a black edge
     * around it.
     */
    public static void drawString(final String s, final int x, final int y, final int anchor, final boolean outline) {
        final Graphics g = MainCanvas.graphics;
        if (outline) {
            final int color = g.getColor();
            g.setColor(0);
            g.drawString(s, x - 1, y + 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
            g.drawString(s, x, y, anchor);
            g.drawString(s, x, y + 2, anchor);
            g.setColor(color);
            g.drawString(s, x, y + 1, anchor);
            return;
        }
        g.drawString(s, x, y, anchor);
    }
    
    /**
     * Draws every line from first on, gap pixels apart, x and anchor as for Graphics.drawString.
     * setColor draws in color (otherwise in the current colour), setFont in MainCanvas.font.
     * graphics is the Graphics to draw on; null means MainCanvas.graphics.
     */
    public void drawText(final int x, final int y, final int anchor, final int gap, final boolean setColor, final boolean setFont, final int first, final Object graphics) {
        final Graphics g = (graphics == null) ? MainCanvas.graphics : (Graphics)graphics;
        if (setColor) {
            g.setColor(this.color);
        }
        if (setFont) {
            g.setFont(MainCanvas.font);
        }
        for (int i = first; i < this.count; ++i) {
            g.drawString(this.lines[i], x, y + (i - first) * getLineHeight(false, gap), anchor);
        }
    }
    
    /**
     * Draws the page that starts at line offset: at most pageLines lines, a line step of
     * getLineHeight(outline, gap). setColor as in drawText. With reveal the page appears speed
     * characters per call, otherwise at once. scroll has no effect on drawing (see turnPage).
     */
    public void draw(final int x, final int y, final int anchor, final boolean outline, final int gap, final boolean setColor, final boolean reveal, final boolean scroll, final int speed) {
        if (setColor) {
            MainCanvas.graphics.setColor(this.color);
        }
        if (!reveal) {
            this.shown = this.pageChars();
        }
        else if (this.shown < this.pageChars()) {
            this.shown += speed;
        }
        int left = this.shown;
        final int end = Math.min(this.offset + this.pageLines, this.count);
        for (int i = this.offset; i < end && left > 0; ++i) {
            final String line = this.lines[i];
            drawString(left < line.length() ? line.substring(0, left) : line, x, y + (i - this.offset) * getLineHeight(outline, gap), anchor, outline);
            left -= line.length();
        }
    }
    
    private int pageChars() {
        int chars = 0;
        final int end = Math.min(this.offset + this.pageLines, this.count);
        for (int i = this.offset; i < end; ++i) {
            chars += this.lines[i].length();
        }
        return chars;
    }
    
    /**
     * True once the last page is on screen and fully shown.
     */
    public boolean isFinished() {
        return this.offset + this.pageLines >= this.count && this.shown >= this.pageChars();
    }
    
    /**
     * A page still being revealed is shown whole; otherwise the text moves on by n lines when
     * scroll is set, or by n pages.
     */
    public void turnPage(final boolean scroll, final int n) {
        if (this.shown < this.pageChars()) {
            this.shown = this.pageChars();
            return;
        }
        final int next = this.offset + (scroll ? n : n * this.pageLines);
        if (next < this.count) {
            this.offset = next;
            this.shown = 0;
        }
    }
}
