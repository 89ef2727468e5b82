/**
 * Models one falling piece as a 10x10 integer grid indexed [column][row], where -1 marks an empty
 * cell, 999 a solid block, and a few cells carry the piece type or the marker values 15 to 18.
 * initFgr builds the shape for a type, bottom-left aligned in the grid. rotateFgr turns it a
 * quarter step through the scratch grid hlp and swaps curW and curH. The move methods ask the game
 * to erase the piece before shifting X or Y by one, and the stop flag freezes rotation and
 * movement but not that erasure.
 */
public class Figure {
  Tics               tc;
  /**
   * W and H are the size in cells at angle 0; curW and curH follow the current angle and are what
   * rotateFgr reads to find the occupied area.
   */
  int               type, W, H, curW, curH;
  /**
   * hlp is only scratch space for rotation; angle steps through 0, 90, 180 and 270.
   */
  int               fgr[][], hlp[][], angle;
  int               X, Y;
  boolean           stop = false, mainfig = false;

  public Figure (Tics tmp,int tmptype) {
    tc=tmp;
    fgr = new int [10][10];
    hlp = new int [10][10];
    // Y starts at -10, the full grid height, and X at wSize / 8 - 5, so a wSize of 96 gives X = 7.
    initFgr (tmptype,tc.game.wSize / 8 - 5, -10);
  }
  public void rotateFgr () {
    if (!stop) {
      // Wraps after 270 back to 0, so four calls return the piece to its starting orientation.
      angle += 90;
      if (angle > 270) angle = 0;

      for (int i = 0; i < 10; i++)
	for (int j = 0; j < 10; j++)
	  hlp [i][j] = -1;

      for (int i = 0; i < curW; i++) {
	for (int j = 0; j < curH; j++) {
	  // Maps column i and row 10-curH+j, the occupied bottom rows, to column j and row 9-i, so the
	  // turned shape stays bottom-left aligned; for type 14, cell [0][6] lands at [0][9] and cell
	  // [3][9] at [3][6].
	  hlp [j][9 - i] = fgr[i][10 - curH + j];
	}
      }

      for (int i = 0; i < 10; i++)
	for (int j = 0; j < 10; j++)
	  if (hlp [i][j]!=-1)
	    if (hlp [i][j] != 999) if ((hlp [i][j]>18) || (hlp [i][j]<15)) hlp [i][j]=type+angle;

      for (int i = 0; i < 10; i++)
	for (int j = 0; j < 10; j++)
	  fgr[i][j]= hlp[i][j];

      // The occupied size swaps at 90 and 270 so the next rotation copies the right rectangle.
      if (angle == 0 || angle == 180) {
	curW = W;
	curH = H;
      }
      if (angle == 90 || angle == 270) {
	curW = H;
	curH = W;
      }
    }
  }

  public void moveLeft () {
    // Erases at the old position before X changes, and erases even when stop is set.
    tc.game.eraseFgr (this);
    if (!stop) {
      X--;
    }
  }

  public void moveRight () {
    tc.game.eraseFgr (this);
    if (!stop) {
      X++;
    }
  }

  public void moveDown () {
    tc.game.eraseFgr (this);
    if (!stop) {
      Y++;
    }
  }

  public void initFgr (int tmptype, int tmpX, int tmpY) {
    // Resets the object for reuse: stop, position, angle and both grids are cleared before the new
    // shape is drawn.
    stop = false;
    X = tmpX;
    Y = tmpY;
    type = tmptype;
    angle = 0;

    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++) {
	fgr[i][j]=-1;
	hlp[i][j]=-1;
      }

    // A type outside 0 to 14 matches none of these branches and keeps the previous W and H.
    if (type == 0 || type == 1 || type == 2 || type == 7 || type == 8
        || type == 12) {
      W = 4;
      H = 8;
    }
    if (type == 3 || type == 5 || type == 11 || type == 13) {
      W = 6;
      H = 6;
    }
    if (type == 4 || type == 9) {
      W = 2;
      H = 10;
    }
    if (type == 6 || type == 10) {
      W = 4;
      H = 6;
    }
    if (type == 14) {
      W = 4;
      H = 4;
    }

    curW = W;
    curH = H;

    // Every shape fills rows 10-H through 9 and columns from 0, the same rectangle rotateFgr
    // copies from.
    if (type == 0 ){
      for (int i=0; i<2; i++)
	for (int j=2; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=6; j<8; j++) fgr[i][j]=999;
    }
    if (type == 1 ){
      for (int i=0; i<2; i++)
	for (int j=2; j<8; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=6; j<10; j++) fgr[i][j]=999;
    }
    if (type == 4 || type == 9) {
      for (int i=0; i<2; i++)
	for (int j=0; j<10; j++) fgr[i][j]=999;
    }
    if (type == 5 || type == 3) {
      for (int i=0; i<2; i++)
	for (int j=4; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<6; i++)
	for (int j=8; j<10; j++) fgr[i][j]=999;
    }
    if (type == 6){
      for (int i=0; i<2; i++)
	for (int j=4; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=4; j<8; j++) fgr[i][j]=999;
    }
    if (type == 7 || type == 2){
      for (int i=0; i<2; i++)
	for (int j=8; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=2; j<10; j++) fgr[i][j]=999;
    }
    if (type == 8 ) {
      for (int i=0; i<2; i++)
	for (int j=6; j<8; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=2; j<10; j++) fgr[i][j]=999;
      }
    if (type == 10 ) {
      for (int i=0; i<4; i++)
	for (int j=8; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=4; j<8; j++) fgr[i][j]=999;
    }
    if (type == 11 ) {
      for (int i=0; i<2; i++)
	for (int j=4; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<6; i++)
	for (int j=6; j<8; j++) fgr[i][j]=999;
    }
    if (type == 12 ) {
      for (int i=0; i<2; i++)
	for (int j=6; j<10; j++) fgr[i][j]=999;
      for (int i=2; i<4; i++)
	for (int j=2; j<8; j++) fgr[i][j]=999;
    }
    if (type == 13 ) {
      for (int i=0; i<6; i++)
	for (int j=4; j<6; j++) fgr[i][j]=999;
      for (int i=0; i<6; i++)
	for (int j=8; j<10; j++) fgr[i][j]=999;
      for (int i=4; i<6; i++)
	for (int j=4; j<10; j++) fgr[i][j]=999;
    }
    if (type == 14 ) {
      for (int i=0; i<4; i++)
	for (int j=6; j<10; j++) fgr[i][j]=999;
    }

    // These assignments put the type itself in one cell and a pair of markers, 15 and 16 or 17 and
    // 18, in two others; rotateFgr keeps the marker values as they are.
    if (type == 0 || type == 1) {
      fgr[1][2] = type;   fgr[1][5] = 15;   fgr[2][6] = 16;
    }
    if (type == 2) {
      fgr[3][2] = type;   fgr[3][6] = 15;   fgr[3][7] = 16;
    }
    if (type == 3) {
      fgr[1][4] = type;   fgr[1][7] = 15;   fgr[2][8] = 16;
    }
    if (type == 4) {
      fgr[1][0] = type;   fgr[1][4] = 15;   fgr[1][5] = 16;
    }
    if (type == 5) {
      fgr[1][4] = type;   fgr[0][9] = 17;   fgr[1][9] = 18;
    }
    if (type == 6) {
      fgr[1][4] = type;   fgr[0][4] = 17;   fgr[0][5] = 18;
    }
    if (type == 7 || type == 8 || type == 12) {
      fgr[3][2] = type;   fgr[2][7] = 17;   fgr[3][7] = 18;
    }
    if (type == 9) {
      fgr[1][0] = type;   fgr[0][5] = 17;   fgr[1][5] = 18;
    }
    if (type == 10) {
      fgr[3][4] = type;   fgr[2][9] = 17;   fgr[3][9] = 18;
    }
    if (type == 11) {
      fgr[1][4] = type;   fgr[0][9] = 17;   fgr[1][9] = 18;
    }
    if (type == 13) {
      fgr[1][4] = type;   fgr[4][9] = 17;   fgr[5][9] = 18;
    }
    if (type == 14) {
      fgr[1][6] = type;   fgr[2][9] = 17;   fgr[3][9] = 18;
    }


  }
}
