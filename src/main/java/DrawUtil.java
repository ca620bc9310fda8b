/*
 * Static MIDP drawing helpers: character-wrapped text with an optional shadow, a line counter
 * using the same wrap rule, numbers drawn from a digit sheet, and integer easing and random-range
 * helpers. A row breaks when the next character would pass maxWidth, or at '\n' or '$'. The
 * drawing methods set the Graphics clip and leave it set.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil {
    private static Random random = new Random();

    public static int drawWrappedText(Graphics g, char[] text, Font font, int lineHeight, int charIndex, int maxWidth, int x, int startY, int lineSpacing, int clipX, int clipY, int clipWidth, int clipHeight, int color, boolean clipRows, boolean shadow, int shadowColor) {
        g.setFont(font);
        if (!clipRows) {
            // With clipRows false the clip is cut to whole rows: lineHeight 12, spacing 2 and
            // clipHeight 100 give 7 rows, 98 px.
            clipHeight = clipHeight / (lineHeight + lineSpacing) * (lineHeight + lineSpacing);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        int curY = startY;
        int curX = x;
        int lineStart = charIndex;
        int i = charIndex;
        while (i >= 0 && i < text.length) {
            int ch = font.charWidth(text[i]);
            // '\n' and '$' both end a line
            if (curX + ch - x <= maxWidth && i >= 0 && i < text.length && text[i] != 10 && text[i] != 36) {
                curX += ch;
                ++i;
            } else {
                int lineLength;
                if (text[i] == '\n') {
                    lineLength = i - lineStart - 1;
                } else {
                    lineLength = i - lineStart;
                }
                // Rows outside the clip band are still measured and still move curY down, so a
                // startY above clipY scrolls the earlier rows out of view.
                if (curY >= clipY && curY < clipY + clipHeight) {
                    if (shadow) {
                        g.setColor(shadowColor);
                        g.drawChars(text, lineStart, lineLength, x - 1, curY, 0);
                        g.drawChars(text, lineStart, lineLength, x, curY - 1, 0);
                        g.drawChars(text, lineStart, lineLength, x + 1, curY, 0);
                        g.drawChars(text, lineStart, lineLength, x, curY + 1, 0);
                    }
                    g.setColor(color);
                    g.drawChars(text, lineStart, lineLength, x, curY, 0);
                }
                curX = x;
                curY += lineHeight + lineSpacing;
                // A break character is consumed, while a character pushed out by width begins the
                // next row.
                if (text[i] == 10 || text[i] == 36) {
                    ++i;
                }
                lineStart = i;
            }
            if (i != text.length && i != -1) continue;
            if (curY >= clipY && curY < clipY + clipHeight) {
                if (shadow) {
                    g.setColor(shadowColor);
                    g.drawChars(text, lineStart, i - lineStart, x - 1, curY, 0);
                    g.drawChars(text, lineStart, i - lineStart, x, curY - 1, 0);
                    g.drawChars(text, lineStart, i - lineStart, x + 1, curY, 0);
                    g.drawChars(text, lineStart, i - lineStart, x, curY + 1, 0);
                }
                g.setColor(color);
                g.drawChars(text, lineStart, i - lineStart, x, curY, 0);
            }
        }
        // For 0 ≤ charIndex ≤ text.length this equals text.length − charIndex, because the loop
        // only stops at the end of the text.
        return i - charIndex;
    }

    public static int drawText(Graphics g, String text, Font font, int lineSpacing, int x, int y, int color) {
        // lineSpacing is passed as the row height, with a 1024 px width and clip, and no shadow.
        return DrawUtil.drawWrappedText(g, text.toCharArray(), font, lineSpacing, 0, 1024, x, y, 0, 0, 0, 1024, 1024, color, true, false, 0);
    }

    /**
     * Counts rows from charIndex using the drawing wrap rule: "ab$cd" in a wide width counts 1 at
     * the '$' and 2 at the end, and empty text gives 0.
     */
    public static int countLines(char[] text, Font font, int charIndex, int maxWidth) {
        int curX = 0;
        int lineStart = charIndex;
        int i = charIndex;
        int lineCount = 0;
        while (i >= 0 && i < text.length) {
            int ch = font.charWidth(text[i]);
            if (curX + ch <= maxWidth && i >= 0 && i < text.length && text[i] != 10 && text[i] != 36) {
                curX += ch;
                ++i;
            } else {
                curX = 0;
                if (text[i] == 10 || text[i] == 36) {
                    ++i;
                }
                lineStart = i;
                ++lineCount;
            }
            if (i != text.length && i != -1) continue;
            ++lineCount;
        }
        return lineCount;
    }

    public static int drawNumber(Graphics g, Image sheet, int value, int anchor, int x, int y, int spacing, int frames, int frameIndex, boolean showIcon, Image icon, int minDigits) {
        // The sheet holds ten equal digit columns and frames equal rows; frameIndex chooses the
        // row.
        int digitW = sheet.getWidth() / 10;
        int digitH = sheet.getHeight() / frames;
        int absValue = Math.abs(value);
        int totalDigits = SineTable.digitCount(absValue);
        // Anchor bits 1, 2, 8 and 0x20 (the Graphics HCENTER, VCENTER, RIGHT and BOTTOM values)
        // shift the origin, using the digit count from before minDigits padding.
        if ((anchor & 1) == 1) {
            x -= totalDigits * (digitW + spacing) / 2;
        }
        if ((anchor & 2) == 2) {
            y -= digitH / 2;
        }
        if ((anchor & 8) == 8) {
            x -= totalDigits * (digitW + spacing);
        }
        if ((anchor & 0x20) == 32) {
            y -= digitH;
        }
        if (totalDigits < minDigits) {
            totalDigits = minDigits;
        }
        // idx counts from the units digit, which is placed totalDigits−idx slots from the left;
        // for value 345 and exp 100, 45/10 gives digit 4 in the middle slot.
        for (int idx = 1; idx <= totalDigits; ++idx) {
            int exp = SineTable.power(10, idx);
            int digit = absValue % exp / (exp / 10);
            DrawUtil.drawDigit(g, sheet, digit, x + (totalDigits - idx) * (digitW + spacing), y, frames, frameIndex);
        }
        if (showIcon) {
            // The icon sits 3 px after the last digit inside a 7×15 clip, and its row is chosen
            // with a fixed 15 px step.
            g.setClip(x + totalDigits * (digitW + spacing) + 3, y, 7, 15);
            g.drawImage(icon, x + totalDigits * (digitW + spacing) + 3, y - frameIndex * 15, 0);
        }
        return totalDigits;
    }

    private static void drawDigit(Graphics g, Image sheet, int digit, int x, int y, int frames, int frameIndex) {
        int digitW = sheet.getWidth() / 10;
        int digitH = sheet.getHeight() / frames;
        g.setClip(x, y, digitW, digitH);
        // The sheet is shifted so that the clip shows one glyph; digit 3 with digitW 8 draws the
        // sheet 24 px left of x.
        g.drawImage(sheet, x - digit * digitW, y - frameIndex * digitH, 0);
    }

    public static int approach(int current, int target, int factor) {
        if (target != current) {
            // The step is the distance divided by factor, but at least 1, so with factor ≥ 1 it
            // never overshoots: 0 toward 10 with factor 4 goes 2, 4, 5, 6, 7, 8, 9, 10.
            int diff = Math.abs(target - current) / factor;
            if (diff < 1) {
                diff = 1;
            }
            current = current > target ? (current -= diff) : (current < target ? (current += diff) : current);
        }
        return current;
    }

    public static int randomInRange(int min, int max) {
        if (min != max) {
            // Both bounds are inclusive: min 0 and max 2 take the value modulo 3, giving 0, 1 or
            // 2.
            return Math.abs(random.nextInt()) % (max - min + 1) + min;
        }
        return min;
    }
}
