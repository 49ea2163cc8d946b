/*
 * Draws uppercase text from a font image by clipping to one glyph cell and shifting the image left
 * so only that glyph lands inside the clip. drawText centers proportional glyphs on xpos. It looks
 * up each glyph's width and image x in the parallel charWidths and charOffsets arrays, with
 * letters on the image's top row and digits 8 pixels lower. drawSmallText centers fixed 6x5 cells,
 * reading letters from image row 0, digits from row 5 and symbols from row 10. The sizes drawText
 * uses are shared statics that init must set first, and both methods end by resetting the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Static and shared by every caller; they stay 0 until init runs, which would give zero-height
     * clips and no spacing.
     */
    private static int spaceWidth, glyphHeight, letterSpacing;
    /**
     * Indexes 0-25 hold the widths for 'A'-'Z' and indexes 26 onward hold the widths for '0'-'9'.
     * Indexes 36 and 38-42 are read directly for symbols: 36 for '%', and 38-42 for '.', '+', '-',
     * '?' and '!', which sit after 'Z' on the letter row.
     */
    private static int[] charWidths = { 6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 
        7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5, 5, 5, 5, 5, 
        5, 5, 5, 5, 5, 5, 5, 5, 5 };
    /**
     * Left x of each glyph in the image, indexed like charWidths: 'B' (index 1) starts at x 6 and
     * spans 6 pixels. The digit entries restart at 0 because digits sit on their own row.
     */
    private static int[] charOffsets = { 
        0, 6, 12, 18, 24, 30, 36, 42, 48, 53, 56, 61, 66, 73, 78, 84, 90, 96, 
        102, 108, 113, 119, 125, 132, 139, 146, 0, 5, 6, 11, 16, 21, 26, 31, 
        36, 41, 84, 78, 153, 158, 163, 168, 173 };
    /**
     * Must run before drawText; MessageLabel's constructor calls it.
     */
    static void init() {
        spaceWidth = 6;
        glyphHeight = 7;
        letterSpacing = 1;
    }
    static void drawText(Graphics g, String str, int xpos, int ypos, int maxWidth, int lines, Image image) {
        int offset = 0;
        // The first pass measures the total width so the text can be centered; input is
        // uppercased, so lowercase letters draw as capitals.
        String data = str.toUpperCase();
        char c;
        for (int i = 0; i < data.length(); i++) {
            if ((c = data.charAt(i)) >= 'A' && c <= 'Z') {
                // Only 'A'-'Z' use their table width here; every other character, digits and
                // symbols included, counts as spaceWidth in this estimate.
                offset += charWidths[data.charAt(i) - 'A'];
            } else {
                offset += spaceWidth;
            }
        }
        // Adds one letterSpacing per gap between characters. For an empty string this gives -1,
        // and -1 / 2 is 0 in Java, so xpos stays put.
        offset += (data.length() - 1) * letterSpacing;
        // xpos arrives as the center. Example: "AB" measures 6 + 6 + 1 = 13, so drawing starts 6
        // pixels left of it.
        xpos -= offset / 2;
        int index;
        int spacewidth = spaceWidth; 
        int glyphheight = glyphHeight;
        data = str.toUpperCase();
        for (int i = 0; i < data.length(); i++) {
            if ((c = data.charAt(i)) >= 'A' && c <= 'Z') {
                // 'A' (65) maps to index 0 and 'Z' to 25.
                index = c - 65;
                // Clips to a window the glyph's width and the row height, then draws the whole
                // image shifted left by the glyph's offset so only that glyph falls inside; anchor
                // 20 is TOP | LEFT.
                g.setClip(xpos, ypos, charWidths[index], glyphheight);
                g.drawImage(image, xpos - charOffsets[index], ypos, 20);
                xpos += charWidths[index] + letterSpacing;
            } else if (c > '/' && c < ':') {
                // Digits use indexes 26-35: '0' (48) minus 22 gives 26, and '7' gives 33.
                index = c - 22;
                g.setClip(xpos, ypos, charWidths[index], glyphheight);
                // Drawing 8 pixels higher brings the image's digit row, which sits 8 pixels below
                // the letter row, into the clip.
                g.drawImage(image, xpos - charOffsets[index], ypos - 8, 20);
                xpos += charWidths[index] + letterSpacing;
            } else if (c == '%') {
                g.setClip(xpos, ypos, charWidths[36], glyphheight);
                g.drawImage(image, xpos - charOffsets[36], ypos, 20);
                xpos += charWidths[36] + letterSpacing;
            } else if (c == '.') {
                g.setClip(xpos, ypos, charWidths[38], glyphheight);
                g.drawImage(image, xpos - charOffsets[38], ypos, 20);
                xpos += charWidths[38] + letterSpacing;
            } else if (c == '+') {
                g.setClip(xpos, ypos, charWidths[39], glyphheight);
                g.drawImage(image, xpos - charOffsets[39], ypos, 20);
                xpos += charWidths[39] + letterSpacing;
            } else if (c == '-') {
                g.setClip(xpos, ypos, charWidths[40], glyphheight);
                g.drawImage(image, xpos - charOffsets[40], ypos, 20);
                xpos += charWidths[40] + letterSpacing;
            } else if (c == '?') {
                g.setClip(xpos, ypos, charWidths[41], glyphheight);
                g.drawImage(image, xpos - charOffsets[41], ypos, 20);
                xpos += charWidths[41] + letterSpacing;
            } else if (c == '!') {
                g.setClip(xpos, ypos, charWidths[42], glyphheight);
                g.drawImage(image, xpos - charOffsets[42], ypos, 20);
                xpos += charWidths[42] + letterSpacing;
            } else {
                data.indexOf(c);
                // Any other character, such as a space, draws nothing and only advances by
                // spaceWidth plus letterSpacing.
                xpos += spacewidth + letterSpacing;
            }
        }
        // Resets the per-glyph clip to the 240x320 area from the origin so later drawing on g is
        // not confined to the last glyph.
        g.setClip(0, 0, 240, 320);
    }
    /**
     * Unlike drawText, this reads no tables or statics: every glyph is a 6x5 cell whose image
     * position follows from its character code.
     */
    static void drawSmallText(Graphics g, String str, int xpos, int ypos, int maxWidth, Image image) {
        char c;
        String data = str.toUpperCase();
        // Centers on xpos assuming 6 pixels per character: "HI" starts 12 / 2 = 6 pixels left.
        xpos -= data.length() * 6 / 2;
        for (int i = 0; i < data.length(); i++) {
            if ((c = data.charAt(i)) < ':' && c > '/') {
                g.setClip(xpos, ypos, 6, 5);
                // Digits sit on the image row at y 5, six pixels apart: '4' draws the image 24
                // pixels left.
                g.drawImage(image, xpos - (c - 48) * 6, ypos - 5, 0);
                xpos += 6;
            } else if (c > '@' && c < '[') {
                g.setClip(xpos, ypos, 6, 5);
                // Letters use row 0: 'C' is (67 - 65) * 6 = 12 pixels in.
                g.drawImage(image, xpos - (c - 65) * 6, ypos, 0);
                xpos += 6;
            } else {
                // Symbols come from the row at y 10, each case matched by its character code; for
                // example, 44 is ',' and 63 is '?'.
                switch (c) {
                    case 44: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 6, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 46: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos, ypos - 10, 0);
                        // The period, and the apostrophe below, advance only 2 pixels instead of
                        // 6.
                        xpos += 2;
                        break;
                    }
                    case 39: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 36, ypos - 10, 0);
                        xpos += 2;
                        break;
                    }
                    case 63: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 12, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 33: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 18, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 64: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 24, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 123: {
                        // The braces use an 8-pixel-wide clip at image x 149, with '{' from row 10
                        // and '}' from row 5.
                        g.setClip(xpos, ypos, 8, 5);
                        g.drawImage(image, xpos - 149, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 125: {
                        g.setClip(xpos, ypos, 8, 5);
                        g.drawImage(image, xpos - 149, ypos - 5, 0);
                        xpos += 6;
                        break;
                    }
                    case 124: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 144, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 42: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 90, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 36: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 132, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 37: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 84, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 38: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 138, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 60: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 108, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 62: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 120, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 45: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 42, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 95: {
                        g.setClip(xpos, ypos, 6, 5);
                        // '_' draws the same cell as '-', at image x 42.
                        g.drawImage(image, xpos - 42, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 47: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 78, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 40: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 53, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 41: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 58, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 58: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 66, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 59: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 72, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 61: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 114, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 43: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 102, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    case 35: {
                        g.setClip(xpos, ypos, 6, 5);
                        g.drawImage(image, xpos - 96, ypos - 10, 0);
                        xpos += 6;
                        break;
                    }
                    default: {
                        // Characters with no case, space included, draw nothing and advance 5
                        // pixels.
                        xpos += 5;
                        break;
                    }
                }
            }
        }
        // Resets the clip to the 240x320 area from the origin.
        g.setClip(0, 0, 240, 320);
    }
}
