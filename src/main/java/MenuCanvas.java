/*
 * Shows the game's main menu as a canvas of seven rows, plus a second mode for picking the level
 * height. keyPressed moves the cursor (punkt in menu mode, hS in picker mode) and repaints.
 * commandAction handles Select: it sends punkt to a menu action, or turns hS into hSize. The menu
 * starts and resumes play by setting fields on the Tics object it creates, whose own thread then
 * takes over the display. It reads and seeds the stored high score through a Score instance that
 * Tics also uses.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MenuCanvas extends Canvas implements CommandListener{
    Display disp;
    
    private Command selectCommand = new Command("Select",
                               Command.SCREEN, 99);
    
    Image icon0,icon1;
    
    MIDlet midlet;
    
    Tics tc;    
    
    String[] pnkts;
    
    /**
     * punkt is the highlighted menu row, 0 to 6; w and h are the canvas size, read once in the
     * constructor.
     */
    int punkt=0,w,h;
    
    boolean pause;

    Score Score;
    
    /**
     * When true, paint and keyPressed work on the level-height picker instead of the menu.
     */
    boolean chooseHight=false;
    
    /**
     * Vertical offset in pixels added to every menu row; keyPressed sets it to -16 on short
     * screens so the last row stays visible.
     */
    int sdvig=0;

    /**
     * hS is the picker cursor, 0 to 5, and hSize is the chosen level height in pixels, which
     * Tics.levelGenerate reads when it builds a level.
     */
    int hS, hSize;
    
    MenuCanvas(Display disp,MIDlet midlet) {
        this.disp=disp;
        this.midlet=midlet;
        w=getWidth();
        h=getHeight();
        // Tics is built before hSize is set below, and its constructor already starts the game
        // thread.
        tc=new Tics(disp,midlet,this);
        Score=new Score();
        // Seeds an empty store with one record so getScore and setScore always have a record to
        // read and overwrite.
        if (Score.getSize()==0) Score.addScore("unkown",1,0);
        try {
            icon0=Image.createImage("/icons/piktogramka-1.png");   
            icon1=Image.createImage("/icons/piktogramka-2.png");
        }catch (Exception err) {
            Alert alert = new Alert("");
            alert.setString("menu 26");
            disp.setCurrent(alert);
        }
        pnkts=new String[7];
        pnkts[0]=new String("New game");
        pnkts[1]=new String("Continue game");
        pnkts[3]=new String("High score");
        pnkts[4]=new String("Instructions");
        pnkts[5]=new String("About");
        pnkts[6]=new String("Exit");
        pnkts[2]=new String("Options");
        // The default height follows the game canvas: a canvas at most 128 pixels high selects
        // picker entry 0 (128), and a taller one selects entry 2 (208), matching the table in
        // commandAction.
        if (tc.game.h<=128) {hSize=128; hS=0;}else {hSize=208; hS=2;}
        addCommand(selectCommand);
        setCommandListener(this);
    }
    
    public void paint(Graphics gc) {
        gc.setColor(0xffffff);
        gc.fillRect(0,0,w,h);
        // Picker mode draws six bars side by side, 20 pixels apart and each 18 wide, scaled so the
        // bar width stands for the game width.
        if (chooseHight) { 
            gc.setColor(0,128,255);
            for (int i=0; i<6; i++) {
                if (hS==i) gc.setColor(255,128,255);
                // Bar height is h*18/w of the game canvas, the screen's own aspect ratio; the
                // selected bar hS is pink and the others blue.
                gc.fillRect(i*20,2,18,tc.game.h*18/tc.game.w);
                gc.setColor(0,128,255);
            }
            // Legend in the bottom-left corner: a filled box for the screen and an outline for a
            // level, each with its label.
            gc.fillRect(0,h-tc.game.h*18/tc.game.w-2,9,tc.game.h*9/tc.game.w);
            gc.setColor(0);
            gc.drawRect(0,h-tc.game.h*9/tc.game.w-2,8,tc.game.h*9/tc.game.w);
            gc.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            gc.drawString(" - screan size",9+2,h-tc.game.h*18/tc.game.w-2,Graphics.LEFT|Graphics.TOP); 
            gc.drawString(" - level size",9+2,h-tc.game.h*9/tc.game.w-2,Graphics.LEFT|Graphics.TOP); 
            gc.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
            // Outlines drawn over the bars; each constant is one hSize option times 18 (128, 150,
            // 208, 256, 384, 416). Their height 18*hSize/w can thus be set against the screen
            // height shown by the fill. Example: for a game width of 128, the 208 option gives
            // 3744/128 = 29 pixels.
            gc.drawRect(0,2,18,2304/tc.game.w);
            gc.drawRect(20,2,18,2700/tc.game.w);
            gc.drawRect(40,2,18,3744/tc.game.w);
            gc.drawRect(60,2,18,4608/tc.game.w);
            gc.drawRect(80,2,18,6912/tc.game.w);
            gc.drawRect(100,2,18,7488/tc.game.w);
            // Returning here keeps the menu from being drawn over the picker.
            return;
        }      
        // Menu mode puts rows 16 pixels apart, with the icon at x 0 and the label at x 20, all
        // shifted by sdvig.
        gc.setColor(0);
        gc.drawImage(icon0,0,0+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[0],20,0+sdvig,Graphics.LEFT|Graphics.TOP);        
        gc.drawImage(icon0,0,16+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[1],20,16+sdvig,Graphics.LEFT|Graphics.TOP);        
        gc.drawImage(icon0,0,32+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[2],20,32+sdvig,Graphics.LEFT|Graphics.TOP);        
        gc.drawImage(icon0,0,48+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[3],20,48+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawImage(icon0,0,64+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[4],20,64+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawImage(icon0,0,80+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[5],20,80+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawImage(icon0,0,96+sdvig,Graphics.LEFT|Graphics.TOP);
        gc.drawString(pnkts[6],20,96+sdvig,Graphics.LEFT|Graphics.TOP);
        // The selected row is then redrawn over a 15-pixel grey bar with the second icon, so it
        // stands out from the plain rows.
        gc.setColor(0xe0e2e3);
        switch(punkt) {
        case 0: gc.fillRect(0,0+sdvig,w,15); 
            gc.setColor(0);
            gc.drawImage(icon1,0,0+sdvig,Graphics.LEFT|Graphics.TOP);
            gc.drawString(pnkts[0],20,0+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 1: gc.fillRect(0,16+sdvig,w,15); 
            gc.setColor(0);
            gc.drawString(pnkts[1],20,16+sdvig,Graphics.LEFT|Graphics.TOP);
            gc.drawImage(icon1,0,16+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 2: gc.fillRect(0,32+sdvig,w,15);
            gc.setColor(0);
            gc.drawString(pnkts[2],20,32+sdvig,Graphics.LEFT|Graphics.TOP); 
            gc.drawImage(icon1,0,32+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 3: gc.fillRect(0,48+sdvig,w,15);
            gc.setColor(0);
            gc.drawString(pnkts[3],20,48+sdvig,Graphics.LEFT|Graphics.TOP); 
            gc.drawImage(icon1,0,48+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 4: gc.fillRect(0,64+sdvig,w,15);
            gc.setColor(0);
            gc.drawString(pnkts[4],20,64+sdvig,Graphics.LEFT|Graphics.TOP); 
            gc.drawImage(icon1,0,64+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 5: gc.fillRect(0,80+sdvig,w,15);
            gc.setColor(0);
            gc.drawString(pnkts[5],20,80+sdvig,Graphics.LEFT|Graphics.TOP); 
            gc.drawImage(icon1,0,80+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        case 6: gc.fillRect(0,96+sdvig,w,15);
            gc.setColor(0);
            gc.drawString(pnkts[6],20,96+sdvig,Graphics.LEFT|Graphics.TOP); 
            gc.drawImage(icon1,0,96+sdvig,Graphics.LEFT|Graphics.TOP);        
            break;
        } 
    }
    
    /**
     * In menu mode the switch runs on punkt for any command that arrives here. getSelectedIndex
     * returns punkt itself, so the choice is always the row keyPressed last moved to. In picker
     * mode only Select has an effect: it maps hS to a height and returns to the menu.
     */
    public void commandAction(Command c, Displayable d) {
        if (!chooseHight) {
            if (c == selectCommand || c == List.SELECT_COMMAND)  punkt=getSelectedIndex();
            switch (punkt) {
                case 0: loadNewGame(); break;
                case 1: continueGame(); break;
                case 2: chooseHight(); break;
                case 3: highScore(); break;
                case 4: help(); break;
                case 5: about(); break;
                case 6: midlet.notifyDestroyed(); break;
            }
        }else {
            if (c == selectCommand || c == List.SELECT_COMMAND) {
                // Index to height in pixels: 0→128, 1→150, 2→208, 3→256, 4→384, 5→416;
                // levelGenerate later rounds this down.
                switch (hS) {
                    case 0: hSize=128; break;
                    case 1: hSize=150; break;
                    case 2: hSize=208; break;
                    case 3: hSize=256; break;
                    case 4: hSize=384; break;
                    case 5: hSize=416; break;
                }
                chooseHight=false;
                repaint();
            }
        }   
    }

    public void chooseHight() {
        chooseHight=true;
        repaint();
    }
    
    public int getSelectedIndex() {  
        return punkt;
    }
    
    /**
     * Up and down wrap around the seven menu rows, and left and right wrap around the six picker
     * bars. Other keys change nothing but still trigger a repaint.
     */
    public void keyPressed(int code) {
        int action= getGameAction(code);
        if (!chooseHight) {
            switch (action) {
                case UP: 
                    if (punkt!=0) punkt--;
                    else punkt=6; 
                    break;
                case DOWN: 
                    if (punkt!=6) punkt++;
                    else punkt=0;
                    break;
            }
            // With seven 16-pixel rows, the last row ends at y 111. On screens under 108 pixels
            // high the menu therefore scrolls up one row while Exit is selected; at h 100, for
            // example, Exit moves from y 96 to y 80.
            if (punkt==6) sdvig=-16;
            else sdvig=0;
            if (h>=108) sdvig=0;
        }else {
            switch (action) {
                case LEFT:
                    if (hS!=0) hS--;
                    else hS=5;
                    break;
                case RIGHT:
                    if (hS!=5) hS++;
                    else hS=0;
                    break;
            }
        }    
        repaint();
    }
    
    public void about() {
        Alert alert = new Alert("About");
        // FOREVER keeps the alert on screen until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(new
        String("SexTris\n" +
               "Version 1.9.2\n" +
               "(c) Example Games LLC, 2003. All rights reserved.\n"+
               "www.games.example\n" +
               "Published by Sample Publisher.\n" +
               "www.publisher.example\n" +
               "Support: support@games.example"));
         disp.setCurrent(alert);
    }
    
    /**
     * Reads the help resource one byte at a time, turning each byte into the char with the same
     * value, 0 to 255. Any exception, including a missing resource, drops what was read and
     * returns the empty string.
     */
    public String readFile() {
        String str="";
        DataInputStream in=null;
        try {
            in=new DataInputStream(this.getClass().getResourceAsStream("/fls/instruction.hlp"));
            StringBuffer buf=new StringBuffer(); 
            int b=in.read();   
            while (b!=-1) {
                buf.append((char) b);
                b=in.read();    
            }
            in.close();
            return buf.toString();
        }catch (Exception err) {}
        return str;
    } 

    public void help() {
        Alert alert = new Alert("Help");
        alert.setTimeout(Alert.FOREVER);
        alert.setString(readFile());
        disp.setCurrent(alert);
    }
    
    /**
     * Shows the name and score loaded from the stored record; if loading fails, the fields keep
     * their earlier values.
     */
    public void highScore() {
        Score.getScore();
        Alert alert = new Alert("High score");
        alert.setTimeout(Alert.FOREVER);
        alert.setString(""+Score.HSname+": score-"+Score.HSscore);
        disp.setCurrent(alert);
    }
    
    /**
     * Sets up level 1 with the score reset, then raises show and live, which the Tics thread
     * polls. levelGenerate has cleared that thread's was flag, so it makes the game canvas current
     * on its next pass.
     */
    public void loadNewGame() {
        tc.game.score=0;
        tc.game.push=false;
        tc.levelGenerate(1);
        tc.show=true;
        tc.live=true;
    }
    
    /**
     * Without a pause, this starts a fresh game at the level kept in the stored high-score record.
     * With a pause, it only clears pause and push and keeps the board. Either way, live and show
     * hand control back to the Tics thread.
     */
    public void continueGame() {
        if (!pause) {
            tc.game.push=false;
            tc.game.score=0;
            Score.getScore();
            tc.level=Score.HSlevel;
            tc.levelGenerate(Score.HSlevel);
        }else {
            tc.game.push=false;
            pause=false;  
        }
        tc.live=true;
        tc.show=true;
    }
}
