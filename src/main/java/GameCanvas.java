/*
 * Runs a falling-block board on a Nokia full-screen canvas. The board is mapXY, a grid of 4-pixel
 * cells where -1 is empty, 15 to 18 are contact cells, 999 is skipped, and any other value is a
 * code cell holding a figure type plus its rotation angle. tic moves the falling figure tc.fgr;
 * when it stops, the figure is written into the grid, contactFgrs looks for a neighbour whose
 * contacts fit, and a new figure is spawned. A match runs searchXY, then deletePair, the action
 * animation, and finally checkThrows, which drops what is left unsupported. The checks and
 * searches share scratch fields (checkValue, isMan, contactX/Y, the Type/Angle/X/Y slots), so each
 * call overwrites what the previous one left.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends FullCanvas{
  /**
   * Shared game object. It holds the falling figure fgr, the helper figures delfgr, checkfgr and
   * throwfgr, the scroll row yCoord, the images, the random source and the live/loose flags.
   */
  Tics tc;
  public GameCanvas(Tics t){
    tc = t;
    w=getWidth();
    h=getHeight();
    // Rounds w-1 down to a multiple of 4, so the board is whole cells narrower than the screen.
    // For example, w=128 gives 124, which is 31 columns; the height works the same way.
    wSize = ((w-1)/4)*4;
    hSize = ((h-1)/4)*4;
    // Indexed [column][row] in cells. Every cell starts empty (-1).
    mapXY = new int[wSize/4][hSize/4];
    for (int x=0; x<wSize/4; x++) for (int y=0; y<hSize/4; y++) mapXY[x][y]=-1;
    contactX = new int[2];
    contactY = new int[2];
    Type = new int[4];
    Angle = new int[4];
    X = new int[4];
    Y = new int[4];
    // -10 keeps both contact neighbourhoods off the board until a figure has set real contact
    // positions.
    for (int k=0; k<2; k++){contactX[k]=-10; contactY[k] = -10;}
    // Math.abs of a remainder by 15 gives a first type from 0 to 14. Later types come from the
    // grouped roll in tic.
    nextType = Math.abs(tc.rnd.nextInt()%15);
  }

  int puzRotate = 0;
  int drawX,drawY,dW,dH;
  int dType;
  boolean checkValue;
  int[] contactX ;
  int[] contactY ;
  int[] Type,Angle,X,Y;
  int partnerX,partnerY;
  boolean isMan = true;
  int indBeg,indEnd;
  boolean drawAction = false;
  int offset;
  int nextType;
  int typecounter = 0;

  /**
   * The falling figure is erased before each move. If it cannot move down it is marked stopped and
   * landed in this same call: it is projected into the grid, checked for a pairing, and replaced
   * by a new figure of type nextType.
   */
  public void tic(){
    if (checkMovingDown(tc.fgr)){
      eraseFgr(tc.fgr);
      if (hSize>h){
        // The view lags behind the figure here: it climbs 2 rows per call while the view is below
        // the figure, and the figure only moves once the view has caught up.
        if ((tc.yCoord>0)&&(tc.yCoord>tc.fgr.Y)) tc.yCoord -= 2;
        else tc.fgr.moveDown();
        // The view follows the figure's row once the figure is on the board, as long as the scroll
        // (yCoord*4 pixels) is still short of its limit hSize-h.
        if ((tc.fgr.Y>0)&&(tc.yCoord*4<hSize-h)&&(tc.yCoord<=tc.fgr.Y)) tc.yCoord = tc.fgr.Y;
      }
      else {
        tc.fgr.moveDown();
        if ((tc.fgr.Y>0)&&(tc.yCoord*4<hSize-h)&&(tc.yCoord<=tc.fgr.Y)) tc.yCoord = tc.fgr.Y;
        if ((tc.fgr.Y>0)&&(tc.yCoord>tc.fgr.Y)) tc.yCoord -= 2;
      }
    }
    else tc.fgr.stop = true;
    if (tc.fgr.stop){
      projectFgr(tc.fgr);
      // The game is lost when a figure stops while its box still pokes above the board and it
      // never left the spawn column.
      if ((tc.fgr.Y<0)&&(tc.fgr.X==(wSize/8-5))) tc.loose = true;
      // This must run before initFgr below, because contactFgrs and deletePair read tc.fgr at its
      // landed position.
      contactFgrs(tc.fgr);
      // wSize/8-5 centres the 10-cell box. With 124 pixels (31 columns) it gives column 10, so the
      // box covers columns 10 to 19. Row -10 places the whole box above the board.
      tc.fgr.initFgr(nextType,wSize/8-5,-10);
      // The roll is 0..99: under 50 picks a type from 0 to 4, otherwise 5 to 14. typecounter goes
      // up each time the roll lands in the same group as the figure just spawned. It is never
      // reset by a mismatch, so it counts matches overall, not matches in a row.
      nextType = Math.abs(tc.rnd.nextInt()%100);
      if ((((tc.fgr.type<5)&&(nextType<50))||((tc.fgr.type>=5)&&(nextType>=50)))) typecounter++;
      // On the third match the roll is flipped to the other end (0 or 99). The next type then
      // comes from the group opposite the roll, which is the spawned figure's own group. For
      // example, spawned type 7, roll 62, counter reaches 3: the roll becomes 0 and the next type
      // is 0..4.
      if (typecounter==3) {
          typecounter = 0;
          if (nextType<50)nextType = 99;
          else nextType = 0;
      }
      if (nextType<50) nextType = Math.abs(tc.rnd.nextInt()%5);
      else nextType = 5+Math.abs(tc.rnd.nextInt()%10);
    }
  }

  boolean offsetleft = false;
  boolean push = false;
  int lastX = 0;

  /**
   * Clears the screen to white and fills the board strip. During play it draws the background, the
   * landed figures, the pair animation, the falling figure and the score text. Setting ready at
   * the end lets action() continue past its wait.
   */
  public void paint(Graphics g){
    g.setFont(Font.getFont(Font.FACE_SYSTEM,
                           Font.STYLE_PLAIN,
                           Font.SIZE_SMALL
                           ));
    g.setColor(0xffffff);
    g.fillRect(0,0,w,h);
    g.setColor(0x434588);
    g.fillRect(0,0,wSize,h);
if ((!tc.gameover)&&(!tc.loose)){
  // Background tiles are stacked every 208 pixels, starting one step above the top and shifted up
  // by the scroll, so scrolling by up to one step still covers the board.
  for (int y = -208; y<hSize+208; y+=208) g.drawImage(tc.bkg,w/2,y-tc.yCoord*4,Graphics.HCENTER|Graphics.TOP);
    checkDraw(g);
    // During a removal both figures are already gone from mapXY, so paintAct is the only place
    // they appear.
    if (drawAction) paintAct(tc.fgr,tc.delfgr,offset,g);
    if (!tc.fgr.stop) drawFigure(tc.fgr.type,tc.fgr.X*4,tc.fgr.Y*4,tc.fgr.angle,g);
    g.setColor(0xFFFC00);
    g.drawString(""+score,0,0, Graphics.LEFT|Graphics.TOP);
    g.drawString("level: "+tc.level,0,10, Graphics.LEFT|Graphics.TOP);
    tc.help(g,nextType);
  } else if (tc.gameover){
    g.setColor(0x434588);
    g.fillRect(0,0,w,h);
    g.setColor(0xffffff);
    g.setFont(Font.getFont(Font.FACE_SYSTEM,
                           Font.STYLE_PLAIN,
                           Font.SIZE_LARGE
                           ));
    g.drawString("Game Over",w/2,h/2-10,Graphics.HCENTER|Graphics.TOP);
  }
  ready = true;
  }

  int w,h;
  boolean ready = false;

  int score = 0;
  boolean gameover = false;

  int mapXY[][];
  int wSize,hSize;

  /**
   * Input is ignored while tc.live is false, which includes the whole of an action() animation.
   */
  public void keyPressed(int keyCode) {
  if (tc.live){
    // right soft key pauses and returns to the menu
    if (keyCode==KEY_SOFTKEY2) {
      try {
      tc.mc.pause = true;
      tc.live = false;
      tc.show = false;
      tc.was = false;
      tc.mc.disp.setCurrent(tc.mc);
      } catch (Exception e){}
    }
    switch(getGameAction(keyCode)) {
    case UP:
      push = true;
      // The figure is erased first so the checks below do not collide with its own cells.
      eraseFgr(tc.fgr);
      offsetleft = false;
      // rotateFgr turns one quarter per call (deletePair maps 90 degrees to a single call). Two
      // calls are made first so that checkRotate tests the curW/curH of that state.
      tc.fgr.rotateFgr();
      tc.fgr.rotateFgr();
      // If the shape fits but would run past the right edge, X is moved left so the box ends at
      // the last column. The old X is kept in case the rotation is refused.
      if (checkRotate(tc.fgr)&&(tc.fgr.X+tc.fgr.curH>wSize/4-1)) {lastX = tc.fgr.X; tc.fgr.X = wSize/4-tc.fgr.curH; offsetleft = true;}
      // Success leaves three quarter-turns applied in total. Failure restores X and adds two more,
      // four in all, so the figure ends up unrotated.
      if (checkRotate(tc.fgr)) tc.fgr.rotateFgr();
      else {
        if (offsetleft) tc.fgr.X=lastX;
        tc.fgr.rotateFgr();
        tc.fgr.rotateFgr();
      }
      break;
    case LEFT:
      push = true;
      eraseFgr(tc.fgr);
      // Each press tries two single-cell steps and checks again before the second one.
      if (checkMovingLeft(tc.fgr)) tc.fgr.moveLeft();
      if (checkMovingLeft(tc.fgr)) tc.fgr.moveLeft();
      break;
    case RIGHT:
      push = true;
      eraseFgr(tc.fgr);
      if (checkMovingRight(tc.fgr)) tc.fgr.moveRight();
      if (checkMovingRight(tc.fgr)) tc.fgr.moveRight();
      break;
    case DOWN:
      push = true;
      eraseFgr(tc.fgr);
      while(checkMovingDown(tc.fgr)) tc.fgr.moveDown();
      tc.fgr.stop = true;
      // The view jumps so the figure's row is at the top, clamped to the last scroll row
      // (hSize-h)/4. It is zero when the board fits the screen.
      if ((tc.fgr.Y*4>=hSize-h)&&(hSize>h)) tc.yCoord=(hSize-h)/4;
        else if (tc.fgr.Y>=0) tc.yCoord=tc.fgr.Y;
      if (hSize<=h) tc.yCoord=0;
      break;
      }
    }
  }

  public void keyReleased(int keyCode) {
    push = false;
  }
  /**
   * Empties only the grid cells under the figure's non-empty box cells, clipped to the board.
   * Cells outside the shape keep their values.
   */
  public void eraseFgr(Figure f){
      for (int x=0; x<10; x++) for (int y=0; y<10; y++) {
        if ((x+f.X>=0)&&(x+f.X<wSize/4)&&
          (y+f.Y<hSize/4)&&(y+f.Y>=0)){
          if (f.fgr[x][y]!=-1) mapXY[x+f.X][y+f.Y] = -1;
        }
      }
  }
  /**
   * Copies box cells into the grid only where the grid is empty, so existing cells are never
   * overwritten. Empty box cells write -1 onto -1, which changes nothing.
   */
  public void projectFgr(Figure f){
      for (int x=0; x<10; x++) for (int y=0; y<10; y++) {
        if ((x+f.X>=0)&&(x+f.X<wSize/4)&&
          (y+f.Y<hSize/4)&&(y+f.Y>=0)){
          if ((mapXY[x+f.X][y+f.Y]==-1)) mapXY[x+f.X][y+f.Y] = f.fgr[x][y];
        }
      }
  }
  /**
   * A move is blocked when a filled grid cell lies right of a filled box cell that sits on the
   * shape's right edge (box column 9, or its right neighbour in the box is empty). Filled cells
   * behind the shape's own cells are ignored.
   */
  public boolean checkMovingRight(Figure f){
    checkValue = true;
      for (int x=0; x<10; x++){
        for (int y=0; y<10; y++){
          if ((x+f.X+1>=0)&&(x+f.X+1<wSize/4)&&
          (y+f.Y<hSize/4)&&(y+f.Y>=0)){
            if ((mapXY[x+f.X+1][y+f.Y]!=-1)&&
              ((f.fgr[x][y]!=-1))) {
              if (x>=9) checkValue = false;
              else if (f.fgr[x+1][y]==-1) checkValue=false;
            }
          }
          if (!checkValue) break;
        }
        if (!checkValue) break;
      }
    // Right wall: the left column plus the width, taken from tc.fgr.curW, reaches the board width.
    if ((f.X*4)>=(wSize-tc.fgr.curW*4)) checkValue = false;
    return checkValue;
  }
  /**
   * Mirror of checkMovingRight: it tests the cell left of each left-edge cell, and column 0 counts
   * as the wall.
   */
  public boolean checkMovingLeft(Figure f){
    checkValue = true;
      for (int x=0; x<10; x++){
        for (int y=0; y<10; y++){
          if ((x+f.X-1>=0)&&(x+f.X-1<wSize/4)&&
          (y+f.Y<hSize/4)&&(y+f.Y>=0)){
            if ((mapXY[x+f.X-1][y+f.Y]!=-1)&&
              ((f.fgr[x][y]!=-1))){
              if (x<=0) checkValue = false;
              else if (f.fgr[x-1][y]==-1) checkValue=false;
            }
          }
          if (!checkValue) break;
        }
        if (!checkValue) break;
      }
    if (f.X<=0) checkValue = false;
    return checkValue;
  }
  /**
   * Same edge test looking one row down. Cells above the board (negative rows) are skipped, so a
   * figure still entering never collides.
   */
  public boolean checkMovingDown(Figure f){
    checkValue = true;
      for (int x=0; x<10; x++){
        for (int y=0; y<10; y++){
          if ((x+f.X>=0)&&(x+f.X<wSize/4)&&
          (y+f.Y+1<hSize/4)&&(y+f.Y+1>=0)){
            if (mapXY[x+f.X][y+f.Y+1]!=-1&&(f.fgr[x][y]!=-1)){
              if (y>=9) checkValue = false;
              else if (f.fgr[x][y+1]==-1) checkValue=false;
            }
          }
          if (!checkValue) break;
        }
        if (!checkValue) break;
      }
    // Floor: the 10-row box bottom reaches the last row. With hSize=200 (50 rows), Y=40 gives
    // 160+40=200, and the figure stops there.
    if ((f.Y*4+40)>=hSize) checkValue = false;
    return checkValue;
  }
  /**
   * Tests only cells that the turned shape would newly cover, assuming the shape sits at the
   * bottom-left of its 10x10 box. A square shape (curW equal to curH) always passes.
   */
  public boolean checkRotate(Figure f){
    checkValue = true;
      // Taller than wide: scans columns X..X+curH-1 over the bottom curW rows of the box.
      if (f.curW<f.curH){
        for (int x=f.X; x<f.X+f.curH; x++) {
          for (int y=f.Y+10-f.curW; y<f.Y+10; y++){
            if ((x>=0)&&(x<wSize/4)&&
              (y<hSize/4)&&(y>=0)){
              if (mapXY[x][y]!=-1) {
                checkValue = false;
                break;
                }
              }
            }
          if (!checkValue) break;
        }
      }
      // Wider than tall: same columns, but only the rows between the new height and the old one,
      // since the bottom curH rows are already the shape's own.
      if (f.curW>f.curH){
        for (int x=f.X; x<f.curH+f.X; x++) {
          for (int y=f.Y+10-f.curW; y<f.Y+10-f.curH; y++){
            if ((x>=0)&&(x<wSize/4)&&
              (y<hSize/4)&&(y>=0)){
              if (mapXY[x][y]!=-1) {
                checkValue = false;
                break;
                }
              }
            }
          if (!checkValue) break;
        }
      }
    return checkValue;
  }

  boolean isContact = false;
  /**
   * Sets contactX/Y[0] from codes 15/17 and [1] from 16/18. isMan comes from whichever contact
   * code is scanned last. A figure with no contact codes keeps the previous positions.
   */
  public boolean checkContact(Figure f){
    isContact = false;
    for (int x=0; x<10; x++) for (int y=0; y<10; y++){
      if ((f.fgr[x][y]==15)||(f.fgr[x][y]==17)){
        contactX[0] = f.X+x;
        contactY[0] = f.Y+y;
      }
      if ((f.fgr[x][y]==16)||(f.fgr[x][y]==18)){
        contactX[1] = f.X+x;
        contactY[1] = f.Y+y;
      }
      if ((f.fgr[x][y]==15)||(f.fgr[x][y]==16)){
        isMan = true;
      }
      if ((f.fgr[x][y]==17)||(f.fgr[x][y]==18))
        isMan = false;
    }
    // Looks at the 3x3 neighbourhood of each contact, clipped to the board, for a contact code of
    // the opposite kind (15/16 against 17/18). break only leaves the j loop, so the isContact test
    // below stops the i loop.
    for (int i=-1; i<2; i++) for (int j=-1; j<2; j++){
      if ((contactY[0]+j>=0)&&
          (contactX[0]+i>=0)&&
          (contactY[0]+j<(hSize/4))&&
          (contactX[0]+i<(wSize/4))){
            if ( ((isMan)
              &&((mapXY[contactX[0]+i][contactY[0]+j]==18)||
                (mapXY[contactX[0]+i][contactY[0]+j]==17)))
              ||
                ((!isMan)
              &&((mapXY[contactX[0]+i][contactY[0]+j]==15)||
                (mapXY[contactX[0]+i][contactY[0]+j]==16)))
              )
              {
                isContact = true;
                break;
            }
      }
      if ((contactY[1]+j>=0)&&
          (contactX[1]+i>=0)&&
          (contactY[1]+j<(hSize/4))&&
          (contactX[1]+i<(wSize/4))){
            if ( ((isMan)
              &&((mapXY[contactX[1]+i][contactY[1]+j]==18)||
                (mapXY[contactX[1]+i][contactY[1]+j]==17)))
              ||
                ((!isMan)
              &&((mapXY[contactX[1]+i][contactY[1]+j]==15)||
                (mapXY[contactX[1]+i][contactY[1]+j]==16)))
              )
              {
                isContact = true;
                break;
            }
      }
      if (isContact) break;
    }
    return isContact;
  }

  /**
   * On a hit, partnerX/Y are left on the touching neighbour cell, and indBeg/indEnd choose which
   * rows of tc.distX/distY to try.
   */
  public void contactFgrs(Figure f){
    checkValue = false;
    for (int x=0; x<10; x++) for (int y=0; y<10; y++){
      if ((f.fgr[x][y]==15)||(f.fgr[x][y]==17)){
        contactX[0] = f.X+x;
        contactY[0] = f.Y+y;
      }
      if ((f.fgr[x][y]==16)||(f.fgr[x][y]==18)){
        contactX[1] = f.X+x;
        contactY[1] = f.Y+y;
      }
      if ((f.fgr[x][y]==15)||(f.fgr[x][y]==16)){
        isMan = true;
        // The kind of the landed figure picks the rows: kind 15/16 uses rows 5..14, kind 17/18
        // uses rows 0..4. The rows 15 further on are tried as well.
        indBeg = 5;
        indEnd = 15;
      }
      if ((f.fgr[x][y]==17)||(f.fgr[x][y]==18)){
        isMan = false;
        indBeg = 0;
        indEnd = 5;
      }
    }
    for (int i=-1; i<2; i++) {
      for (int j=-1; j<2; j++){
      if ((contactY[0]+j>=0)&&
          (contactX[0]+i>=0)&&
          (contactY[0]+j<(hSize/4))&&
          (contactX[0]+i<(wSize/4))){
            if ( ((isMan)
              &&((mapXY[contactX[0]+i][contactY[0]+j]==18)||
                (mapXY[contactX[0]+i][contactY[0]+j]==17)))
              ||
                ((!isMan)
              &&((mapXY[contactX[0]+i][contactY[0]+j]==15)||
                (mapXY[contactX[0]+i][contactY[0]+j]==16)))
              )
              {
                partnerX = contactX[0]+i;
                partnerY = contactY[0]+j;
                checkValue = true;
                break;
            }
      }
      if ((contactY[1]+j>=0)&&
          (contactX[1]+i>=0)&&
          (contactY[1]+j<(hSize/4))&&
          (contactX[1]+i<(wSize/4))){
            if ( ((isMan)
              &&((mapXY[contactX[1]+i][contactY[1]+j]==18)||
                (mapXY[contactX[1]+i][contactY[1]+j]==17)))
              ||
                ((!isMan)
              &&((mapXY[contactX[1]+i][contactY[1]+j]==15)||
                (mapXY[contactX[1]+i][contactY[1]+j]==16)))
              )
              {
                partnerX = contactX[1]+i;
                partnerY = contactY[1]+j;
                checkValue = true;
                break;
            }
      }
      }
      if (checkValue) break;
    }
    // Measures each distX/distY offset from the partner's contact cell to find the code cell of
    // the partner figure, and moves partnerX/partnerY there once the figure is accepted. tc.distX
    // and tc.distY need at least indEnd+15 rows of 4 entries each.
    if (checkValue){
      checkValue = false;
      for (int i=indBeg; i<indEnd; i++){
        for (int d=0; d<4; d++){
          if ((partnerX+tc.distX[i][d]>=0)&&
              (partnerX+tc.distX[i][d]<(wSize /4))&&
              (partnerY+tc.distY[i][d]<(hSize/4))&&
              (partnerY+tc.distY[i][d]>=0)){
                if ((mapXY[partnerX+tc.distX[i][d]][partnerY+tc.distY[i][d]]!=-1)&&
                    (mapXY[partnerX+tc.distX[i][d]][partnerY+tc.distY[i][d]]!=999)&&
                    ((mapXY[partnerX+tc.distX[i][d]][partnerY+tc.distY[i][d]]<15)||
                    (mapXY[partnerX+tc.distX[i][d]][partnerY+tc.distY[i][d]]>18))){
                  // Index 3 only decodes the cell into the Type/Angle/X/Y slots 3. Nothing is
                  // deleted, drawn or dropped.
                  searchXY(partnerX+tc.distX[i][d],partnerY+tc.distY[i][d],3,null);
                  // The candidate is rebuilt in tc.checkfgr with the same number of quarter-turns,
                  // so that its own contact cells can be tested.
                  tc.checkfgr.initFgr(Type[3],X[3],Y[3]);
                  if (Angle[3]==90) tc.checkfgr.rotateFgr();
                  if (Angle[3]==180) {
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                  }
                  if (Angle[3]==270) {
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                  }
                  // checkContact overwrites isMan with the candidate's kind. The pair is accepted
                  // when that kind suits the landed figure's type group (5 and up with 15/16,
                  // below 5 with 17/18).
                  if ((checkContact(tc.checkfgr))&&
                    (((tc.fgr.type>=5)&&(isMan))||((tc.fgr.type<5)&&(!isMan)))){
                    partnerX += tc.distX[i][d];
                    partnerY += tc.distY[i][d];
                    checkValue = true;
                    break;
                  }
                }
          }
          if ((partnerX+tc.distX[i+15][d]>=0)&&
              (partnerX+tc.distX[i+15][d]<(wSize /4))&&
              (partnerY+tc.distY[i+15][d]<(hSize/4))&&
              (partnerY+tc.distY[i+15][d]>=0)){
                if ((mapXY[partnerX+tc.distX[i+15][d]][partnerY+tc.distY[i+15][d]]!=-1)&&
                    (mapXY[partnerX+tc.distX[i+15][d]][partnerY+tc.distY[i+15][d]]!=999)&&
                    ((mapXY[partnerX+tc.distX[i+15][d]][partnerY+tc.distY[i+15][d]]<15)||
                    (mapXY[partnerX+tc.distX[i+15][d]][partnerY+tc.distY[i+15][d]]>18))){
                  searchXY(partnerX+tc.distX[i+15][d],partnerY+tc.distY[i+15][d],3,null);
                  tc.checkfgr.initFgr(Type[3],X[3],Y[3]);
                  if (Angle[3]==90) tc.checkfgr.rotateFgr();
                  if (Angle[3]==180) {
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                  }
                  if (Angle[3]==270) {
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                    tc.checkfgr.rotateFgr();
                  }
                  if ((checkContact(tc.checkfgr))&&
                    (((tc.fgr.type>=5)&&(isMan))||((tc.fgr.type<5)&&(!isMan)))){
                    partnerX += tc.distX[i+15][d];
                    partnerY += tc.distY[i+15][d];
                    checkValue = true;
                    break;
                  }
                }
          }
          if (checkValue) break;
        }
       if (checkValue) break;
      }
    // partnerX/Y now point at the accepted figure's code cell, and index 0 decodes it and removes
    // the pair.
    if (checkValue) searchXY(partnerX,partnerY,0,null);
    }
  }

  /**
   * Decodes a code cell into slot index and moves X/Y from that cell back to the figure box
   * origin. The offset depends on type and angle. The slot is then handed to the action chosen by
   * index; index 3 does nothing further.
   */
  public void searchXY(int x,int y, int index, Graphics g){//index = 0 - delete, index=1 - draw
    X[index] = x;
    Y[index] = y;
    // The code is type plus angle, with types 0..14. For example, 95 decodes to type 5 at 90
    // degrees, and 14 to type 14 at 0 degrees. Cells with negative values leave Type and Angle
    // from the previous call.
    if (mapXY[x][y]>=270){
          Type[index] = mapXY[x][y]-270;
          Angle[index] = 270;
        }
        else if(mapXY[x][y]>=180) {
          Type[index] = mapXY[x][y]-180;
          Angle[index] = 180;
        }
        else if(mapXY[x][y]>=90){
          Type[index] = mapXY[x][y]-90;
          Angle[index] = 90;
        }
        else if(mapXY[x][y]>=0) {
          Type[index] = mapXY[x][y];
          Angle[index] = 0;
        }
      // Example: type 2 at 0 degrees with its code at (20,30) gives the origin (17,28), after X-=3
      // and Y-=2.
      if (Angle[index]==0) {
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==3)||
        (Type[index]==4)||
        (Type[index]==5)||
        (Type[index]==6)||
        (Type[index]==9)||
        (Type[index]==11)||
        (Type[index]==13)||
        (Type[index]==14)) X[index]--;
        if ((Type[index]==2)||
        (Type[index]==7)||
        (Type[index]==8)||
        (Type[index]==10)||
        (Type[index]==12)) X[index]-=3;
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==2)||
        (Type[index]==7)||
        (Type[index]==8)||
        (Type[index]==12)) Y[index]-=2;
        if ((Type[index]==3)||
        (Type[index]==5)||
        (Type[index]==6)||
        (Type[index]==10)||
        (Type[index]==11)||
        (Type[index]==13)) Y[index]-=4;
        if ((Type[index]==14)) Y[index]-=6;
      }
      if (Angle[index]==90) {
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==3)||
        (Type[index]==4)||
        (Type[index]==5)||
        (Type[index]==6)||
        (Type[index]==9)||
        (Type[index]==11)||
        (Type[index]==13)||
        (Type[index]==14)) Y[index]-=8;
        if ((Type[index]==2)||
        (Type[index]==7)||
        (Type[index]==8)||
        (Type[index]==10)||
        (Type[index]==12)) Y[index]-=6;
      }
      if (Angle[index]==180) {
      Y[index] -= 9;
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==6)||
        (Type[index]==14)) X[index]-=2;
        if ((Type[index]==11)||
        (Type[index]==13)||
        (Type[index]==3)||
        (Type[index]==5)) X[index]-=4;
      }
      if (Angle[index]==270) {
        if ((Type[index]==4)||
        (Type[index]==9)) X[index]-=9;
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==2)||
        (Type[index]==7)||
        (Type[index]==8)||
        (Type[index]==12)) X[index]-=7;
        if ((Type[index]==3)||
        (Type[index]==5)||
        (Type[index]==6)||
        (Type[index]==10)||
        (Type[index]==11)||
        (Type[index]==13)) X[index]-=5;
        if ((Type[index]==14)) X[index]-=3;
        if ((Type[index]==0)||
        (Type[index]==1)||
        (Type[index]==6)||
        (Type[index]==14)) Y[index]-=7;
        if ((Type[index]==2)||
        (Type[index]==4)||
        (Type[index]==7)||
        (Type[index]==8)||
        (Type[index]==9)||
        (Type[index]==10)||
        (Type[index]==12)) Y[index]-=9;
        if ((Type[index]==3)||
        (Type[index]==5)||
        (Type[index]==11)||
        (Type[index]==13)) Y[index]-=5;
      }
      // Draw takes pixel coordinates, so the origin is multiplied by 4 there. Delete and drop take
      // cells.
      if (index==0) deletePair(Type[index], X[index], Y[index],Angle[index]);
      else if (index == 1) drawFigure(Type[index], X[index]*4, Y[index]*4,Angle[index],g);
      else if (index == 2) throwFigure(Type[index], X[index], Y[index],Angle[index]);

  }

  /**
   * Rebuilds the partner in tc.delfgr with the decoded orientation and adds 2 to the score. Both
   * figures are erased before the animation, so later scans no longer see them.
   */
  public void deletePair(int type, int x, int y, int angle){
    tc.delfgr.initFgr(type,x,y);
    if (angle ==90) tc.delfgr.rotateFgr();
    if (angle ==180) {
      tc.delfgr.rotateFgr();
      tc.delfgr.rotateFgr();
    }
    if (angle ==270) {
      tc.delfgr.rotateFgr();
      tc.delfgr.rotateFgr();
      tc.delfgr.rotateFgr();
    }
    score+=2;
    eraseFgr(tc.fgr);
    eraseFgr(tc.delfgr);
    action();
    // Runs after the pair is gone, so that figures resting on it can fall.
    checkThrows();
  }

  /**
   * When the falling figure's box is above the board, its image is drawn here as well, placed from
   * curW/curH for rotated states. All landed figures are then drawn by finding their code cells.
   */
  public void checkDraw(Graphics g){
    if (tc.fgr.Y<0) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      if (tc.fgr.angle==0) g.drawImage(tc.view[tc.fgr.type],tc.fgr.X*4,tc.fgr.Y*4-tc.yCoord*4,Graphics.TOP|Graphics.LEFT);
      if (tc.fgr.angle==90) dg.drawImage(tc.view[tc.fgr.type],(tc.fgr.X-10+tc.fgr.curW)*4,tc.fgr.Y*4-tc.yCoord*4,Graphics.TOP|Graphics.LEFT,90);
      if (tc.fgr.angle==180) dg.drawImage(tc.view[tc.fgr.type],(tc.fgr.X-10+tc.fgr.curW)*4,(tc.fgr.Y+10-tc.fgr.curH)*4-tc.yCoord*4,Graphics.TOP|Graphics.LEFT,180);
      if (tc.fgr.angle==270) dg.drawImage(tc.view[tc.fgr.type],tc.fgr.X*4,(tc.fgr.Y+10-tc.fgr.curH)*4-tc.yCoord*4,Graphics.TOP|Graphics.LEFT,270);
    }
    // Every cell is visited; only code cells (not -1, 999 or 15..18) lead to a draw.
    for (int y = hSize/4-1; y>=0; y--) for (int x = wSize/4-1; x>=0; x--){
      if ((mapXY[x][y]!=-1)&&
          (mapXY[x][y]!=999)&&
          ((mapXY[x][y]<15)||
           (mapXY[x][y]>18)))
        searchXY(x,y,1,g);
    }
  }
  /**
   * Angle 0 uses plain drawImage. Other angles rotate the image through DirectGraphics and shift
   * it by a per-type pixel amount, so it lands over the box origin. Every draw is raised by the
   * scroll, yCoord*4.
   */
  public void drawFigure(int type, int px, int py, int angle,Graphics g){
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    if (angle==0) g.drawImage(tc.view[type],px,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP);
    if (angle==90) {
      if ((type==0)||
        (type==1)||
        (type==2)||
        (type==7)||
        (type==8)||
        (type==12)) dg.drawImage(tc.view[type],px-8,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,90);
      if ((type==3)||
        (type==5)||
        (type==6)||
        (type==10)||
        (type==11)||
        (type==13)) dg.drawImage(tc.view[type],px-16,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,90);
      if ((type==4)||
        (type==9)) dg.drawImage(tc.view[type],px,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,90);
      if (type==14) dg.drawImage(tc.view[type],px-24,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,90);
    }
    if (angle==180) {
    if ((type==0)||
        (type==1)||
        (type==2)||
        (type==7)||
        (type==8)||
        (type==12)) dg.drawImage(tc.view[type],px-24,py+8-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,180);
      if ((type==3)||
        (type==5)||
        (type==11)||
        (type==13)) dg.drawImage(tc.view[type],px-16,py+16-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,180);
        if ((type==4)||
        (type==9)) dg.drawImage(tc.view[type],px-32,py-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,180);
        if ((type==6)||
        (type==10)) dg.drawImage(tc.view[type],px-24,py+16-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,180);
        if ((type==14)) dg.drawImage(tc.view[type],px-24,py+24-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,180);
    }
    if (angle==270) {
    if ((type==0)||
        (type==1)||
        (type==2)||
        (type==6)||
        (type==7)||
        (type==8)||
        (type==10)||
        (type==12)||(type==14)) dg.drawImage(tc.view[type],px,py+24-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,270);
      if ((type==3)||
        (type==5)||
        (type==11)||
        (type==13)) dg.drawImage(tc.view[type],px,py+16-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,270);
        if ((type==4)||
        (type==9))
          dg.drawImage(tc.view[type],px,py+32-tc.yCoord*4,Graphics.LEFT|Graphics.TOP,270);
    }
  }
  /**
   * The scan runs from the bottom row up. A dropped figure's code cell moves to a row that has
   * already been passed, so one pass visits it at most once, and lower figures settle before the
   * figures above them are tested.
   */
  public void checkThrows(){
    for (int y = hSize/4-1; y>=0; y--) for (int x = wSize/4-1; x>=0; x--){
      if ((mapXY[x][y]!=-1)&&
          (mapXY[x][y]!=999)&&
          ((mapXY[x][y]<15)||
           (mapXY[x][y]>18)))
        searchXY(x,y,2,null);
    }
  }
  /**
   * Builds the figure in tc.throwfgr, lifts it out of the grid, drops it until checkMovingDown
   * fails and writes it back.
   */
  public void throwFigure(int type, int x, int y, int angle){
    tc.throwfgr.initFgr(type,x,y);
    if (angle ==90) tc.throwfgr.rotateFgr();
    if (angle ==180) {
      tc.throwfgr.rotateFgr();
      tc.throwfgr.rotateFgr();
    }
    if (angle ==270) {
      tc.throwfgr.rotateFgr();
      tc.throwfgr.rotateFgr();
      tc.throwfgr.rotateFgr();
    }
      eraseFgr(tc.throwfgr);
      while(checkMovingDown(tc.throwfgr)) tc.throwfgr.moveDown();
      projectFgr(tc.throwfgr);
  }
  /**
   * Blocks the calling thread while paint shows the pair animation. Each repaint is followed by
   * polling ready until paint has run. tc.live is false for the duration, so keys are ignored.
   */
  public void action(){
    tc.live = false;

    try{
      ready = false;
      this.repaint();
      while (!ready) Thread.sleep(1);

      drawAction = true;
      // Three cycles of offset -1 then 0, each held 100 ms, make the two figures twitch toward
      // each other. A final repaint follows with the animation off.
      for (int n=0; n<3; n++){
        offset = -1;
          ready = false;
          this.repaint();
          while (!ready) Thread.sleep(1);
          Thread.sleep(100);
          offset = 0;
          ready = false;
          this.repaint();
          while (!ready) Thread.sleep(1);
          Thread.sleep(100);
      }
      drawAction = false;
  ready = false;
  this.repaint();
  while (!ready) Thread.sleep(1);

    } catch (Exception e){}
    tc.live = true;
  }
  /**
   * dx and dy are the signs of fgr's position relative to delfgr. Offset -1 moves each figure 2
   * pixels toward the other. For example, fgr.X=10 and delfgr.X=5 give dx=1, so fgr is drawn at 38
   * and delfgr at 22.
   */
  public void paintAct( Figure fgr, Figure delfgr, int offset, Graphics g){
    int dy=0,dx=0;
    if (fgr.Y>delfgr.Y) dy=1;
    else if (fgr.Y<delfgr.Y) dy = -1;
    if (fgr.X>delfgr.X) dx=1;
    else if (fgr.X<delfgr.X) dx = -1;
    drawFigure(fgr.type, fgr.X*4+offset*dx*2,fgr.Y*4+offset*dy*2,fgr.angle,g);
    drawFigure(delfgr.type, delfgr.X*4-offset*dx*2,delfgr.Y*4-offset*dy*2,delfgr.angle,g);
  }
}
