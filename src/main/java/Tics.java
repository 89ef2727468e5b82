/*
 * Runs the falling-block game loop on its own thread and owns the level state: the board map, the
 * falling figure and its helpers, the tile images and the speed level. The loop idles until
 * MenuCanvas raises live. It then alternates overreact, a sleep that depends on the level, and one
 * game.tic whenever the canvas reports ready. When the game ends, overreact stops the loop and
 * asks for a name through Record if the stored high score was matched or beaten. It then writes
 * the score through the menu's Score object and returns to the menu.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Tics implements Runnable {
    Display disp;
    MIDlet midlet;
    boolean was;
    /**
     * Written by the menu thread and read by the loop; volatile makes the change visible to the
     * loop.
     */
    volatile boolean live=false;
    Thread tic;
    int level=1;
    Random rnd=new Random();
    MenuCanvas mc;
    boolean show=true;
    GameCanvas game;
    /**
     * nlgenerated is false only while levelGenerate is rebuilding the board.
     */
    boolean gameover=false,nlgenerated=false;
    String name="";
    boolean loose=false,ug=false;
    /**
     * distX and distY are offset tables indexed [entry][rotation], filled by initDistanation.
     */
    int yCoord,distX[][],distY[][];
    Image[] view;
    Image bkg;
    Figure fgr,delfgr,throwfgr,checkfgr;
    Record rcrd;
    
    public Tics(Display disp,MIDlet midlet,MenuCanvas mc) {
        // Sets light 0 to level 100, full brightness.
        DeviceControl.setLights(0,100);
        this.disp=disp;
        this.midlet=midlet;
        this.mc=mc;
        was=false;
        try {
            view=new Image[15];
            for (int i=0; i<15; i++) {
                view[i]=Image.createImage("/icons/t"+i+".png");
            }
            bkg=Image.createImage("/icons/bkg.png");
        }catch (Exception err) {
            Alert alert = new Alert("");
            alert.setString("tics 49");
            disp.setCurrent(alert);
        }
        yCoord=0;
        game=new GameCanvas(this);
        // The absolute value of a remainder by 15 falls in 0 to 14, the same range that help
        // draws.
        fgr=new Figure(this,Math.abs(rnd.nextInt()%15));
        fgr.mainfig=true;
        delfgr=new Figure(this,0);
        throwfgr=new Figure(this,0);
        checkfgr=new Figure(this,Math.abs(rnd.nextInt()%15));
        // Helper figures start at -10, -10, outside the board.
        checkfgr.Y=checkfgr.X=delfgr.Y=delfgr.X=throwfgr.Y=throwfgr.X=-10;
        levelGenerate(level);
        initDistanation();
        rcrd=new Record(this);
        tic=new Thread(this);
        tic.start();
    }
    
    public void run() {
        while (true) {
            if (live) {
                // was makes the game canvas current once after each levelGenerate or pause, which
                // reset it to false.
                if (!was) {
                    was=true;
                    disp.setCurrent(game);
                }
                overreact(); 
                if (level<10) {
                    try {
                        // The delay shrinks by 20 ms per level: 180 ms at level 1, 20 ms at level
                        // 9, and a fixed 20 ms from level 10 on.
                        Thread.sleep(200-(level*20));
                    }catch (Exception err) {}
                }else {
                    try {
                        Thread.sleep(20);
                    }catch (Exception err) {}
                }
                // A step runs only after the canvas sets ready. The flag is cleared here, so the
                // next step waits for the next signal.
                if (show && game.ready) {
                    game.tic();
                    game.ready=false;
                    disp.setCurrent(game);
                    // The level rises once the score passes level*20+(level-1)*10: 20 at level 1,
                    // 50 at level 2, 80 at level 3.
                    if (game.score>level*20+(level-1)*10) level++;
                    game.repaint();
                }
            }
        } 
    }

    public void levelGenerate(int level) {
        nlgenerated=false;
        ug=false;
        this.level=level;
        yCoord=0;
        // Rounds the chosen height minus one down to a multiple of 4: 128 gives 124 and 150 gives
        // 148. The map, in 4-pixel cells, then has hSize/4 rows.
        game.hSize=((mc.hSize-1)/4)*4;
        game.mapXY=new int[game.wSize/4][game.hSize/4];
        for (int i=0; i<game.wSize/4; i++) {
            for (int j=0; j<game.hSize/4; j++) {
                game.mapXY[i][j]=-1;
            }
        }
        // The main figure starts at x wSize/8-5 and y -10, above the board.
        fgr.initFgr(Math.abs(rnd.nextInt()%15),game.wSize/8-5,-10);
        delfgr.initFgr(0,-10,-10);
        throwfgr.initFgr(0,-10,-10);
        checkfgr.initFgr(0,-10,-10);
        // Setting was to false makes run show the game canvas again on its next pass.
        was=false;
        nlgenerated=true;
    }
   
    /**
     * loose turns into gameover here, so a single call does all the end-of-game work. That work
     * stops the loop, waits for the canvas to repaint, shows it for one second, and only then
     * compares the score.
     */
    public void overreact() {
        if (loose) {
            gameover=true;
            loose=false;
        }
        if (gameover) {
            live=false;
            show=false;
            game.repaint();
            while (!game.ready) {
                try {
                    Thread.sleep(1);
                }catch (Exception err) {}
            }
            disp.setCurrent(game);
            try {
                Thread.sleep(1000);
            }catch (Exception err) {}
            gameover=false;   
            mc.Score.getScore();
            // A tie also counts as a record. The wait below blocks this thread until Record's Ok
            // sets rcrdok. Both branches save the level as 1, and the else branch writes the old
            // entry back unchanged.
            if (mc.Score.HSscore<=game.score) {
                disp.setCurrent(rcrd);
                while (!rcrd.rcrdok) {
                    try {
                        Thread.sleep(1);
                    }catch (Exception err) {}
                }
                mc.Score.setScore(name,1,game.score);
                rcrd.rcrdok=false;
            }else mc.Score.setScore(mc.Score.HSname,1,mc.Score.HSscore);
            // Brings the menu back; live stays false until loadNewGame or continueGame raises it.
            mc.disp.setCurrent(mc);
            return;
        }
    }
   
    /**
     * Fills rotation 0 for all 30 entries, then derives the rest by quarter turns.
     */
    public void initDistanation() {
        distX=new int[30][4];
        distY=new int[30][4];
        distX[0][0]=0;
        distX[1][0]=0;
        distX[2][0]=0;
        distX[3][0]=0;
        distX[4][0]=0;
        distX[5][0]=1;
        distX[6][0]=1;
        distX[7][0]=1;
        distX[8][0]=1;
        distX[9][0]=1;
        distX[10][0]=1;
        distX[11][0]=1;
        distX[12][0]=1;
        distX[13][0]=-3;
        distX[14][0]=-1;
        distX[15][0]=-1;
        distX[16][0]=-1;
        distX[17][0]=0;
        distX[18][0]=-1;
        distX[19][0]=0;
        distX[20][0]=0;
        distX[21][0]=1;
        distX[22][0]=0;
        distX[23][0]=0;
        distX[24][0]=0;
        distX[25][0]=0;
        distX[26][0]=0;
        distX[27][0]=0;
        distX[28][0]=-4;
        distX[29][0]=-2;
        distY[0][0]=-3;
        distY[1][0]=-3;
        distY[2][0]=-4;
        distY[3][0]=-3;
        distY[4][0]=-4;
        distY[5][0]=-5;
        distY[6][0]=0;
        distY[7][0]=-5;
        distY[8][0]=-5;
        distY[9][0]=-5;
        distY[10][0]=-5;
        distY[11][0]=-5;
        distY[12][0]=-5;
        distY[13][0]=-5;
        distY[14][0]=-3;
        distY[15][0]=-4;
        distY[16][0]=-4;
        distY[17][0]=-5;
        distY[18][0]=-4;
        distY[19][0]=-5;
        distY[20][0]=-5;
        distY[21][0]=-1;
        distY[22][0]=-5;
        distY[23][0]=-5;
        distY[24][0]=-5;
        distY[25][0]=-5;
        distY[26][0]=-5;
        distY[27][0]=-5;
        distY[28][0]=-5;
        distY[29][0]=-3;
        // the other three rotations are derived from the base offsets
        for (int i=0; i<30; i++) {
            distX[i][1]=distY[i][0];
            distY[i][1]=-1*distX[i][0];
        }
        for (int i=0; i<30; i++) {
            distX[i][2]=-1*distX[i][0];
            distY[i][2]=-1*distY[i][0];
        }
        for (int i=0; i<30; i++) {
            distX[i][3]=-1*distY[i][0];
            distY[i][3]=distX[i][0];
        }
    }
    
    /**
     * Draws shape fg, 0 to 14, in yellow from 4-pixel filled squares at the top right of the game
     * canvas; other values draw nothing.
     */
    public void help(Graphics gc,int fg) {
        gc.setColor(0xFFFC00);
        switch(fg) {
            case 0:  gc.fillRect(game.w-1*6,8,4,4); gc.fillRect(game.w-1*10,0,4,16); break;  
            case 1:  gc.fillRect(game.w-1*6,8,4,8); gc.fillRect(game.w-1*10,0,4,12); break; 
            case 2:  gc.fillRect(game.w-1*6,0,4,16); gc.fillRect(game.w-2*6,12,8,4); break;    
            case 3:  gc.fillRect(game.w-3*6+4,0,4,12); gc.fillRect(game.w-3*6+4,8,12,4); break;  
            case 4:  gc.fillRect(game.w-1*6,0,4,20); break; 
            case 5:  gc.fillRect(game.w-3*6+4,0,4,8); gc.fillRect(game.w-3*6+4,8,12,4); break;   
            case 6:  gc.fillRect(game.w-1*10,0,8,8); gc.fillRect(game.w-1*10,8,4,4); break;   
            case 7:  gc.fillRect(game.w-1*6,0,4,16); gc.fillRect(game.w-1*10,12,4,4); break;     
            case 8:  gc.fillRect(game.w-1*6,0,4,16); gc.fillRect(game.w-1*10,8,4,4); break;    
            case 9: gc.fillRect(game.w-1*6,0,4,20); break; 
            case 10: gc.fillRect(game.w-1*6,0,4,12); gc.fillRect(game.w-1*10,8,4,4); break;  
            case 11: gc.fillRect(game.w-3*6+4,0,4,12); gc.fillRect(game.w-1*10,4,4*2,4); break;
            case 12: gc.fillRect(game.w-1*6,0,4,12); gc.fillRect(game.w-1*10,8,4,8); break;  
            case 13: gc.fillRect(game.w-3*6+4,0,12,4); gc.fillRect(game.w-1*6,4,4,4); gc.fillRect(game.w-3*6+4,8,12,4); break;   
            case 14: gc.fillRect(game.w-1*10,0,8,8); break; 
        }    
    }
}
