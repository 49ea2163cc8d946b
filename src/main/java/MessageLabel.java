/*
 * Draws one string with BitmapFont, picked by the style given to setFont: 1 uses drawText, 2 uses
 * drawSmallText, and anything else draws nothing. The constructor runs BitmapFont.init so drawText
 * has its sizes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MessageLabel {
    private Image fontImage;
    private int fontStyle;
    final void setFont(Image image, int i) {
        fontImage = image;
        fontStyle = i;
    }


    final void drawMessage(Graphics g, String str, int scrX, int scrY) {
        // Skips drawing unless scrY is -7 through 319 and an image is set.
        if (scrY > -8 && scrY < 320 && fontImage != null) {
            switch (fontStyle) {
                case 1: {
                    BitmapFont.drawText(g, str, scrX, scrY, 20, 0, fontImage);
                    return;
                }
                case 2: {
                    BitmapFont.drawSmallText(g, str, scrX, scrY, 20, fontImage);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    MessageLabel() {
        new BitmapFont();
        BitmapFont.init();
    }
}
