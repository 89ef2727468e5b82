/*
 * Tests collision, turning, figure decoding and pairing by calling the field's methods directly on
 * a level 1 field that is regenerated before each test. Cells are addressed as mapXY[column][row],
 * with cols and rows set from wSize / 4 and hSize / 4. landFalling repeats the loop's landing
 * sequence, so a pair check runs exactly once for each landed figure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field's rules on an empty level, with the game loop held: live, so keys count, but not
 * shown, so it takes no steps.
 */
public class RulesTest {
    static Tics tc;
    static GameCanvas game;
    static int cols, rows;

    @BeforeClass
    public static void start() throws Exception {
        tc = Emu.start().tc;
        game = tc.game;
        tc.show = false;
        tc.live = true;
    }

    @Before
    public void emptyLevel() throws Exception {
        tc.levelGenerate(1);
        cols = game.wSize / 4;
        rows = game.hSize / 4;
        // Waits until ready is set after the level is rebuilt, before a test touches the field.
        Emu.waitUntil("a painted field", () -> game.ready);
    }

    @Test
    public void movesStopAtWallsAndPlacedFigures() {
        Figure f = tc.fgr;
        // Type 4 at column 10, row 20, angle 0 covers columns 10 and 11 down to row 29. The cells
        // blocked below show this: one at its left, one at its right, and one just under it.
        f.initFgr(4, 10, 20);
        assertTrue(game.checkMovingLeft(f) && game.checkMovingRight(f) && game.checkMovingDown(f));
        // Each of these three cells touches one side of the figure, so each one blocks one
        // direction.
        game.mapXY[9][25] = 999;
        game.mapXY[12][29] = 999;
        game.mapXY[11][30] = 999;
        assertFalse(game.checkMovingLeft(f));
        assertFalse(game.checkMovingRight(f));
        assertFalse(game.checkMovingDown(f));
        // At row rows - 10 the figure's bottom sits on the last row, so the floor blocks it. At X
        // = 0 the left wall blocks it.
        f.initFgr(4, 0, rows - 10);
        assertFalse("left wall", game.checkMovingLeft(f));
        assertFalse("floor", game.checkMovingDown(f));
        // With its two columns, X = cols - 2 puts the figure against the right wall.
        f.X = cols - 2;
        assertFalse("right wall", game.checkMovingRight(f));
    }

    @Test
    public void turnShiftsLeftAtTheRightEdgeAndIsUndoneWhenBlocked() {
        Figure f = tc.fgr;
        f.initFgr(4, cols - 2, 20);
        // Turned to 270, the figure is 10 cells wide, so at X = cols - 2 it is shifted left to
        // cols - 10 to stay inside the field.
        game.keyPressed(Emu.UP);
        assertEquals(270, f.angle);
        assertEquals(cols - 10, f.X);
        f.initFgr(4, cols - 2, 20);
        // A filled cell in the space the turned figure would take makes the turn fail, and both
        // angle and X return to their values from before the turn.
        game.mapXY[cols - 10][29] = 999;
        game.keyPressed(Emu.UP);
        assertEquals(0, f.angle);
        assertEquals(cols - 2, f.X);
    }

    @Test
    public void searchXYDecodesEveryTypeAndAngleToItsBox() {
        // For every type below 15 and every turn count, the figure is projected into the field.
        // searchXY, started from one of its cells, must then recover the type, angle and origin
        // (10, 20) into slot 3 of Type, Angle, X and Y.
        for (int type = 0; type < 15; type++) {
            for (int turns = 0; turns < 4; turns++) {
                tc.levelGenerate(1);
                Figure f = new Figure(tc, type);
                f.X = 10;
                f.Y = 20;
                for (int i = 0; i < turns; i++) f.rotateFgr();
                game.projectFgr(f);
                // Projected cells hold type + angle. For example, type 4 after two turns holds 4 +
                // 180 = 184. Types below 90 keep every code unique, and the scan keeps the last
                // matching cell.
                int code = type + turns * 90, x = -1, y = -1;
                for (int i = 0; i < cols; i++) for (int j = 0; j < rows; j++) if (game.mapXY[i][j] == code) { x = i; y = j; }
                game.searchXY(x, y, 3, null);
                String at = "type " + type + " at " + turns * 90;
                assertEquals(at, type, game.Type[3]);
                assertEquals(at, turns * 90, game.Angle[3]);
                assertEquals(at, 10, game.X[3]);
                assertEquals(at, 20, game.Y[3]);
            }
        }
    }

    /** Lands the falling figure at column x, as tic does, and looks for its partner. */
    static void landFalling(int type, int turns, int x) {
        tc.fgr.initFgr(type, x, -10);
        for (int i = 0; i < turns; i++) tc.fgr.rotateFgr();
        while (game.checkMovingDown(tc.fgr)) tc.fgr.moveDown();
        // stop is set before projecting, in the same order the loop uses when a figure lands.
        tc.fgr.stop = true;
        game.projectFgr(tc.fgr);
        game.contactFgrs(tc.fgr);
    }

    @Test
    public void pairOfTheTwoKindsLeavesAndTheRestFalls() {
        // Type 14 is stacked on type 2 in column 12. When type 9 lands in column 16, the 2 and the
        // 9 leave for 2 points, and the 16-cell square left over falls to the bottom row.
        game.throwFigure(2, 12, -10, 0);
        game.throwFigure(14, 12, -10, 0);
        game.score = 0;
        landFalling(9, 0, 16);
        assertEquals(2, game.score);
        assertEquals("only the square on top is left", 16, Emu.filled(game));
        assertNotEquals("it fell to the floor", -1, game.mapXY[12][rows - 1]);
        tc.levelGenerate(1);
        // The score is not reset here, so a second pair lifts it from 2 to 4. The figures thrown
        // at 270 and 180 meet the falling type 1, turned three times, and one 20-cell figure
        // stays.
        game.throwFigure(4, 9, -10, 270);
        game.throwFigure(13, 19, -10, 180);
        landFalling(1, 3, 15);
        assertEquals("turned figures pair through their second contact cell", 4, game.score);
        assertEquals("the lying bar is left", 20, Emu.filled(game));
        tc.levelGenerate(1);
        // The placed type 2, turned to 90, pairs with the falling type 14, and both leave, which
        // empties the field.
        game.throwFigure(2, 12, -10, 90);
        game.score = 0;
        landFalling(14, 0, 14);
        assertEquals(2, game.score);
        assertEquals("the placed figure leaves with the falling one", 0, Emu.filled(game));
    }

    @Test
    public void figuresOfOneKindDoNotPair() {
        // Types 2 and 4 do not pair, so the score stays at 0 and both 20-cell figures stay, making
        // 40 filled cells.
        game.throwFigure(2, 12, -10, 0);
        game.score = 0;
        landFalling(4, 0, 16);
        assertEquals(0, game.score);
        assertEquals(20 + 20, Emu.filled(game));
    }
}
