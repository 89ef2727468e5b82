/*
 * Checks the first-run menu on one shared MenuCanvas: splash and icon painting, key navigation
 * with wrap and scroll, the three alert rows, the height picker, and Continue with no paused game.
 * Tests change punkt, hS, hSize and the stored record without resetting them. Only h and
 * chooseHight are put back, because other checks depend on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu of a first run: start, moves, Continue without a pause, High score, Instructions, About
 * and the height picker.
 */
public class MenuTest {
    static MenuCanvas mc;

    @BeforeClass
    public static void start() throws Exception {
        mc = Emu.start();
    }

    @Test
    public void startShowsSplashThenMenuWithSevenRows() {
        Logo logo = new Logo(Emu.display, Emu.midlet);
        // A non-white centre pixel on the painted splash shows that its image was drawn.
        assertNotEquals("splash image", 0xffffff, Emu.rgb(Emu.paint(logo), logo.w / 2, logo.h / 2));
        assertEquals(7, mc.pnkts.length);
        assertEquals("Exit", mc.pnkts[6]);
        Image menu = Emu.paint(mc);
        // Rows are 16 pixels apart, so the pixel at (2, row * 16 + 2) lies in each row's icon.
        for (int row = 0; row < 7; row++) assertNotEquals("icon of row " + row, 0xffffff, Emu.rgb(menu, 2, row * 16 + 2));
    }

    @Test
    public void menuKeysWrapAndShiftOnShortScreens() {
        // UP from row 0 wraps to row 6, and DOWN from row 6 wraps back to row 0.
        mc.punkt = 0;
        mc.keyPressed(Emu.UP);
        assertEquals(6, mc.punkt);
        assertEquals("tall screens never shift", 0, mc.sdvig);
        mc.keyPressed(Emu.DOWN);
        assertEquals(0, mc.punkt);
        mc.keyPressed(Emu.KEY_5);
        assertEquals("a number key changes nothing", 0, mc.punkt);
        int h = mc.h;
        try {
            // At a height of 100 the seven 16-pixel rows (112 pixels) do not fit. Reaching row 6
            // shifts the list up by one row (sdvig -16), and moving up to row 5 brings the shift
            // back to 0.
            mc.h = 100;
            mc.keyPressed(Emu.UP);
            assertEquals(-16, mc.sdvig);
            mc.keyPressed(Emu.UP);
            assertEquals(5, mc.punkt);
            assertEquals(0, mc.sdvig);
        } finally {
            // h is restored in finally, so a failed assertion still leaves the real height for the
            // later tests.
            mc.h = h;
        }
    }

    @Test
    public void highScoreOnFirstRunShowsTheSeededRecord() throws Exception {
        Emu.select(mc, 3);
        // On a first run the record store holds only the seeded entry, and the alert shows it as
        // this exact text.
        assertEquals("unkown: score-0", Emu.alert("High score").getString());
    }

    @Test
    public void instructionsShowTheHelpFile() throws Exception {
        // Builds the expected text with one char per byte of the help resource, for comparison
        // with the Help alert's text.
        InputStream in = getClass().getResourceAsStream("/fls/instruction.hlp");
        StringBuilder text = new StringBuilder();
        for (int b = in.read(); b != -1; b = in.read()) text.append((char) b);
        Emu.select(mc, 4);
        assertEquals(text.toString(), Emu.alert("Help").getString());
    }

    @Test
    public void aboutShowsTheAboutAlert() throws Exception {
        Emu.select(mc, 5);
        assertTrue(Emu.alert("About").getString().contains("Version 1.9.2"));
    }

    @Test
    public void heightPickerWrapsAndSetsSixHeights() {
        int[] heights = {128, 150, 208, 256, 384, 416};
        Emu.select(mc, 2);
        // Row 2 opens the picker with hS at 2.
        assertTrue(mc.chooseHight);
        assertEquals(2, mc.hS);
        mc.keyPressed(Emu.LEFT);
        // Three LEFT presses from 2 go to 1, then 0, and then wrap to 5.
        mc.keyPressed(Emu.LEFT);
        mc.keyPressed(Emu.LEFT);
        assertEquals("LEFT wraps", 5, mc.hS);
        Image picker = Emu.paint(mc);
        // Bars are 20 pixels apart, so x = hS * 20 + 9 falls inside bar hS at y = 4. The
        // highlighted bar is drawn in a different colour from the others.
        assertEquals("highlighted bar", 0xff80ff, Emu.rgb(picker, 5 * 20 + 9, 4));
        assertEquals("other bars", 0x0080ff, Emu.rgb(picker, 4 * 20 + 9, 4));
        mc.keyPressed(Emu.RIGHT);
        assertEquals("RIGHT wraps", 0, mc.hS);
        // Each pass selects the current hS, checks hSize against the table, reopens the picker and
        // steps RIGHT to the next height, so all six heights are covered in order.
        for (int i = 0; i < 6; i++) {
            mc.commandAction(List.SELECT_COMMAND, mc);
            assertEquals(heights[i], mc.hSize);
            Emu.select(mc, 2);
            mc.keyPressed(Emu.RIGHT);
        }
        // Leaves picker mode, so the later tests see the plain menu.
        mc.chooseHight = false;
    }

    @Test
    public void continueWithoutPauseStartsAFieldAtTheStoredLevel() throws Exception {
        // The middle argument of setScore is the stored level, which Continue uses when no game is
        // paused. The score of 5 must come back as 0 on an empty field.
        mc.Score.setScore("unkown", 3, 0);
        mc.tc.game.score = 5;
        Emu.select(mc, 1);
        GameCanvas game = (GameCanvas) Emu.waitFor(GameCanvas.class);
        assertEquals(3, mc.tc.level);
        assertEquals(0, game.score);
        assertEquals(0, Emu.filled(game));
        // Returns to the menu with the right soft key.
        game.keyPressed(Emu.RIGHT_SOFT);
        Emu.waitFor(MenuCanvas.class);
    }
}
