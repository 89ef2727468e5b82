/*
 * Ends a game by blocking the top row under a paused figure and continuing it, then checks the
 * painted Game Over text, the name box and the stored high score. Both tests share the one
 * MenuCanvas from start, and each reloads the stored record with getScore before checking it. A
 * score above the stored one leads to the name box (a Record screen), and a lower one goes
 * straight back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A figure stops above the field in its start column; the name box and the record store. */
public class GameOverTest {
    static MenuCanvas mc;

    @BeforeClass
    public static void start() throws Exception {
        mc = Emu.start();
    }

    /** Fills the field's top row under the next figure, then continues the game with this score. */
    static GameCanvas loseWithScore(int score) throws Exception {
        GameCanvas game = Emu.newGame(mc);
        Emu.pauseWithFigure(game, 4);
        // Emu.filled counts any value other than -1 as filled, and wSize / 4 is the column count,
        // so every column of row 0 is taken and the next figure has no room to enter.
        for (int x = 0; x < game.wSize / 4; x++) game.mapXY[x][0] = 999;
        game.score = score;
        // Row 1 is Continue, which resumes the paused game with the changed field and score.
        Emu.select(mc, 1);
        return game;
    }

    @Test
    public void gameOverAsksForTheNameAndStoresTheRecord() throws Exception {
        GameCanvas game = loseWithScore(7);
        Emu.waitUntil("game over", () -> mc.tc.gameover);
        Image screen = Emu.paint(game);
        int white = 0;
        // Looks for white pixels along the row at h / 2 - 4, where the Game Over text is expected
        // to be drawn.
        for (int x = 0; x < game.wSize; x++) if (Emu.rgb(screen, x, game.h / 2 - 4) == 0xffffff) white++;
        assertTrue("Game Over text", white > 0);
        Record name = (Record) Emu.waitFor(Record.class);
        name.setString("Ann");
        // Pressing ok on the name box must store the entry and bring back the menu, which the next
        // line waits for.
        name.commandAction(name.ok, name);
        Emu.waitFor(MenuCanvas.class);
        // getScore reloads the stored record into HSname and HSscore, and a size of 1 shows that
        // the new entry replaced the old one.
        mc.Score.getScore();
        assertEquals("Ann", mc.Score.HSname);
        assertEquals(7, mc.Score.HSscore);
        assertEquals("the record is overwritten, not added", 1, mc.Score.getSize());
    }

    @Test
    public void lowerScoreKeepsTheStoredRecordWithoutTheNameBox() throws Exception {
        mc.Score.setScore("Bob", 1, 50);
        loseWithScore(3);
        Emu.waitUntil("game over", () -> mc.tc.gameover);
        Emu.waitUntil("the menu", () -> {
            // This runs on every poll, so the name box must never become current while the game
            // returns to the menu, because 3 is below the stored 50.
            assertNotSame(mc.tc.rcrd, Emu.display.getCurrent());
            return Emu.display.getCurrent() == mc;
        });
        mc.Score.getScore();
        assertEquals("Bob", mc.Score.HSname);
        assertEquals(50, mc.Score.HSscore);
    }
}
