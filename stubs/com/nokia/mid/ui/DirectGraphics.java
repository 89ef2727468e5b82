// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image
// turned counter-clockwise by 90, 180 or 270 degrees through MIDP 2's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** manipulation is the counter-clockwise turn in degrees; the anchor places the turned image. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 90) transform = Sprite.TRANS_ROT270;
        if (manipulation == 180) transform = Sprite.TRANS_ROT180;
        if (manipulation == 270) transform = Sprite.TRANS_ROT90;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
