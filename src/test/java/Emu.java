import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Tetris in the emulator, in this JVM, and drives it as a player would: keys through
 * keyPressed with the device's key codes, menu rows through the Select command.
 */
class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RIGHT_SOFT = -7, KEY_5 = 53;
    static MIDlet midlet;
    static Display display;

    static MenuCanvas start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tetris"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        return (MenuCanvas) waitFor(MenuCanvas.class);
    }

    /** The emulator ends this JVM when a MIDlet ends; this makes it start its launcher instead. */
    static void keepJvmOnExit() throws Exception {
        Field f = Common.class.getDeclaredField("exitOnMIDletDestroy");
        f.setAccessible(true);
        f.set(MIDletBridge.getMicroEmulator(), false);
    }

    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(1);
        if (!done.getAsBoolean()) throw new AssertionError("timed out waiting for " + what);
    }

    static Displayable waitFor(Class<?> type) throws InterruptedException {
        waitUntil(type.getName() + " on screen", () -> type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    static Alert alert(String title) throws InterruptedException {
        waitUntil("alert " + title, () -> display.getCurrent() instanceof Alert
                && title.equals(display.getCurrent().getTitle()));
        return (Alert) display.getCurrent();
    }

    /** Moves the highlight to the row with the keys, then selects it. */
    static void select(MenuCanvas mc, int row) {
        while (mc.punkt != row) mc.keyPressed(DOWN);
        mc.commandAction(List.SELECT_COMMAND, mc);
    }

    /** Pauses a running game, as the menu is only reached that way. */
    static void toMenu(MenuCanvas mc) throws InterruptedException {
        if (mc.tc.live) {
            mc.tc.game.keyPressed(RIGHT_SOFT);
            Thread.sleep(300);
        }
    }

    static GameCanvas newGame(MenuCanvas mc) throws InterruptedException {
        toMenu(mc);
        select(mc, 0);
        return (GameCanvas) waitFor(GameCanvas.class);
    }

    /** Pauses with the right soft key and puts figure type on top, over an empty field. */
    static void pauseWithFigure(GameCanvas game, int type) throws InterruptedException {
        toMenu(game.tc.mc);
        game.tc.levelGenerate(game.tc.level);
        game.tc.fgr.initFgr(type, game.wSize / 8 - 5, -10);
    }

    static int filled(GameCanvas game) {
        int n = 0;
        for (int[] column : game.mapXY) for (int cell : column) if (cell != -1) n++;
        return n;
    }

    /** Paints the canvas off screen, as the display would. */
    static Image paint(Canvas c) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        if (c instanceof GameCanvas) ((GameCanvas) c).paint(img.getGraphics());
        else if (c instanceof MenuCanvas) ((MenuCanvas) c).paint(img.getGraphics());
        else ((Logo) c).paint(img.getGraphics());
        return img;
    }

    static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }
}
