/*
 * Plays games through the emulator's real key path and checks fields of the shared game loop,
 * timing the steps by polling the falling figure's Y. All the tests reuse one started emulator.
 * Each test except the options one begins with Emu.newGame, which pauses any running game and
 * selects New game, so it starts from level 1 with a score of 0. Some tests set level or score
 * directly to reach a case without playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running game screen: New game, controls, pairs, pause and continue, the level height and
 * the level's pace.
 */
public class GameTest {
    static MenuCanvas mc;
    static Tics tc;

    @BeforeClass
    public static void start() throws Exception {
        mc = Emu.start();
        tc = mc.tc;
    }

    /** Milliseconds the game loop takes for five steps of the falling figure. */
    static long fiveSteps() throws InterruptedException {
        // The first wait aligns the clock with a step boundary, so the timed span holds five whole
        // step intervals. At 180 ms a step that is about 900 ms.
        int y = tc.fgr.Y;
        Emu.waitUntil("a step", () -> tc.fgr.Y != y);
        long t = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            int from = tc.fgr.Y;
            Emu.waitUntil("a step", () -> tc.fgr.Y != from);
        }
        return System.currentTimeMillis() - t;
    }

    @Test
    public void newGameFallsOneCellPerStepAndShowsTheNextFigure() throws Exception {
        // A leftover score of 9 shows that New game resets the score to 0.
        tc.game.score = 9;
        GameCanvas game = Emu.newGame(mc);
        assertEquals(1, tc.level);
        assertEquals(0, game.score);
        int y = tc.fgr.Y;
        Emu.waitUntil("a step", () -> tc.fgr.Y != y);
        // Each step must lower Y by exactly one, from y to y + 1 and then to y + 2.
        assertEquals(y + 1, tc.fgr.Y);
        Emu.waitUntil("a step", () -> tc.fgr.Y != y + 1);
        assertEquals(y + 2, tc.fgr.Y);
        Image screen = Emu.paint(game);
        boolean next = false;
        // Scans the last 14 pixels of the top row for the colour 0xfffc00 used by the next-figure
        // preview.
        for (int x = game.w - 14; x < game.w; x++) next |= Emu.rgb(screen, x, 1) == 0xfffc00;
        assertTrue("next figure at the top right", next);
    }

    @Test
    public void keysMoveTurnAndDropTheFigure() throws Exception {
        GameCanvas game = Emu.newGame(mc);
        Figure f = tc.fgr;
        int x = f.X;
        game.keyPressed(Emu.LEFT);
        // One LEFT press lowers X by 2, and one RIGHT press raises it back by 2.
        assertEquals(x - 2, f.X);
        game.keyPressed(Emu.RIGHT);
        assertEquals(x, f.X);
        game.keyPressed(Emu.KEY_5);
        assertEquals("a number key changes nothing", x, f.X);
        assertEquals(0, f.angle);
        game.keyPressed(Emu.UP);
        // One UP press changes the angle from 0 to 270.
        assertEquals(270, f.angle);
        // Thirty presses are enough to reach either wall. X stops at 0 on the left, and on the
        // right at the column count wSize / 4 minus the figure's current width curW.
        for (int i = 0; i < 30; i++) game.keyPressed(Emu.LEFT);
        assertEquals(0, f.X);
        for (int i = 0; i < 30; i++) game.keyPressed(Emu.RIGHT);
        assertEquals(game.wSize / 4 - f.curW, f.X);
        // After DOWN the loop places the figure, and part of it must sit in row hSize / 4 - 1, the
        // bottom row.
        game.keyPressed(Emu.DOWN);
        Emu.waitUntil("the figure on the floor", () -> Emu.filled(game) > 0);
        boolean onFloor = false;
        for (int[] column : game.mapXY) onFloor |= column[game.hSize / 4 - 1] != -1;
        assertTrue(onFloor);
    }

    @Test
    public void pairLeavesTheFieldForTwoPointsAndRaisesTheLevel() throws Exception {
        GameCanvas game = Emu.newGame(mc);
        // While the game is paused, the field is rebuilt empty and figure type 9 is put on top.
        Emu.pauseWithFigure(game, 9);
        // Type 2 goes into column 12 from row -10 at angle 0, below where figure 9 will fall.
        game.throwFigure(2, 12, -10, 0);
        game.score = 20;
        Emu.select(mc, 1);
        Emu.waitFor(GameCanvas.class);
        game.keyPressed(Emu.DOWN);
        // The pair leaves the field, raising the score from 20 to 22 and leaving no filled cell,
        // and a score of 22 then brings level 2.
        Emu.waitUntil("the pair to go", () -> game.score == 22);
        assertEquals(0, Emu.filled(game));
        Emu.waitUntil("level 2", () -> tc.level == 2);
    }

    @Test
    public void pauseKeepsTheGameAndContinueResumesIt() throws Exception {
        GameCanvas game = Emu.newGame(mc);
        Emu.waitUntil("a step", () -> tc.fgr.Y > -9);
        game.score = 4;
        // Pause as Tics.run leaves it right after a step: ready cleared, its paint pending.
        Emu.waitUntil("a paint", () -> game.ready);
        game.ready = false;
        game.keyPressed(Emu.RIGHT_SOFT);
        Emu.waitFor(MenuCanvas.class);
        // pause being set means the game was kept, which lets Continue resume it instead of
        // starting a new field.
        assertTrue(mc.pause);
        Figure f = tc.fgr;
        int type = f.type, x = f.X, y = f.Y;
        // At level 1 a step takes 180 ms, so 400 ms would hold two steps if the loop were still
        // running.
        Thread.sleep(400);
        assertEquals("no steps while paused", y, f.Y);
        Emu.select(mc, 1);
        Emu.waitFor(GameCanvas.class);
        // The same Figure object with the same type, X and score shows that the game was resumed
        // rather than restarted. The last wait checks that the fall goes on from the stored Y.
        assertSame(f, tc.fgr);
        assertEquals(type, f.type);
        assertEquals(x, f.X);
        assertEquals(4, game.score);
        Emu.waitUntil("a step", () -> f.Y == y + 1);
    }

    @Test
    public void levelsPastTheThresholdsStepFaster() throws Exception {
        GameCanvas game = Emu.newGame(mc);
        long level1 = fiveSteps();
        // Five steps at 180 ms make 900 ms, and the 850 ms bound leaves room for timer
        // granularity.
        assertTrue("180 ms a step at level 1: " + level1, level1 >= 850);
        game.score = 50;
        // The level is forced to 2 directly. A score of 50 must not raise it, and 51 must raise it
        // to 3.
        tc.level = 2;
        fiveSteps();
        assertEquals("50 is not past level 2", 2, tc.level);
        game.score = 51;
        Emu.waitUntil("level 3", () -> tc.level == 3);
        // With the score back to 0, nothing raises level 9 further, and its pace must be more than
        // three times that of level 1.
        tc.level = 9;
        game.score = 0;
        assertTrue(fiveSteps() < level1 / 3);
        // From level 10 on a step takes 20 ms, so five steps at level 12 still take at least 80
        // ms.
        tc.level = 12;
        assertTrue("20 ms a step from level 10", fiveSteps() >= 80);
    }

    @Test
    public void tallLevelFromOptionsScrollsWithTheFigure() throws Exception {
        Emu.toMenu(mc);
        // Row 2 opens the height picker. One RIGHT press and Select then set the menu's hSize to
        // 256.
        Emu.select(mc, 2);
        mc.keyPressed(Emu.RIGHT);
        mc.commandAction(List.SELECT_COMMAND, mc);
        assertEquals(256, mc.hSize);
        GameCanvas game = Emu.newGame(mc);
        // The game's field height is 4 less than the 256 chosen in the menu.
        assertEquals(252, game.hSize);
        assertEquals(0, tc.yCoord);
        game.keyPressed(Emu.DOWN);
        // Dropping the figure scrolls the view down to (hSize - h) / 4. On a 160-pixel-high
        // screen, for example, that would be (252 - 160) / 4 = 23.
        assertEquals((game.hSize - game.h) / 4, tc.yCoord);
    }
}
