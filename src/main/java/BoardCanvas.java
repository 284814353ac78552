/*
 * Runs the tile-sliding game: a thread started by the constructor loops drawing frames, clearing
 * matched lines and growing the board on a one-second clock, while keyReleased on the event thread
 * moves a cursor and rotates rows or columns in the shared grid. A line whose cells all share one
 * colour gets a flash value that drawBoard counts down each frame; once it reaches zero
 * removeMatches shifts the later lines over it and shrinks the board. Emptying the board calls the
 * midlet's levelComplete, and growth on a full board costs a life; with no lives left the loop
 * ends and reports game over.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class BoardCanvas extends GameCanvas implements Runnable {
	
	private TTMIDlet midlet;
	private Graphics graphics;
	private int framesThisSecond;
	private int secondsElapsed;
	private int secondsTotal;
	/**
	 * Grey level of the cursor triangles, bouncing between 0 and 250 in steps of 25.
	 */
	private int highlightLevel;
	private int highlightDirection;
	/**
	 * Smaller of the canvas width and height; cells are sized to fit a square of this side.
	 */
	private int boardSize;
	private int rowCount;
	private int columnCount;
	/**
	 * Cursor positions are 1-based, from 1 to the row or column count, so the handlers subtract
	 * one to index the grid.
	 */
	private int cursorRow;
	private int cursorColumn;
	private int cellSize;
	public int lives;
	public int moves;
	public int level;
	/**
	 * Colour codes 1 to 3, with 0 drawn white; only the top-left rowCount by columnCount corner is
	 * live, and growth keeps both counts at or below level, which nextLevel caps at 10, so indices
	 * stay in range.
	 */
	private int[][] grid;
	/**
	 * Per-line flash state: -1 idle, 250 down to 10 fading, 0 ready to collapse; 250 is a multiple
	 * of the step of 10, so the countdown lands exactly on 0.
	 */
	private int[] rowFlash;
	private int[] columnFlash;
	/**
	 * Starting at 0 makes the first frame count as a whole second, so secondsTotal is 1 right
	 * away.
	 */
	private long lastTick = 0;
	private long lastFrame;
	private boolean running = true;
	private boolean rowMode = true;
	/**
	 * Cleared when a row matches, blocking keys and timed growth until a line collapses.
	 */
	private boolean inputEnabled = true;
	private Random random;

	public BoardCanvas(Display display, TTMIDlet m) {
		
		// false leaves key events flowing to keyReleased rather than only being polled.
		super(false);
		
		midlet = m;
		
		// init runs before the thread starts, so the loop never sees an unset grid or Graphics.
		init();
		
		Thread renderThread = new Thread(this);
		renderThread.start();
		
	}
	
	private void init() {
		
		random = new Random();
		
		boardSize = getWidth()<getHeight()?getWidth():getHeight();
		this.graphics = getGraphics();
		
		lives = 3;
		moves = 0;
		grid = new int[10][10];
		rowFlash = new int[10];
		columnFlash = new int[10];
		
		// level doubles as the side of a full board; this 3 by 3 start shows as Level 1 in the
		// status line, and the cursor at 2,2 sits on the middle cell.
		level = 3;
		columnCount = 3;
		rowCount = 3;
		cursorColumn = 2;
		cursorRow = 2;
		
		resetGame();
		
	}
	
	public final void run() {
		while(running) {
			
			long start = System.currentTimeMillis();
			updateTiming();
			drawFrame();

			// One second elapsed?
			if (System.currentTimeMillis()-lastTick>1000) {
				// The growth rules below can stack. At secondsTotal 10, a board with fewer than 5
				// rows or columns grows twice, and at 30 one with fewer than 2 grows three times.
				// None of them fire while a row flashes, since inputEnabled is then false until a line
				// goes.
				lastTick = System.currentTimeMillis();
				framesThisSecond = 0;
				secondsElapsed++;
				secondsTotal++;

				// Add extra row or column every 10 seconds
				if (secondsTotal%10==0 && inputEnabled) {
					addRowOrColumn();
				}
				
				// Add extra row or column every 5 seconds if this board is small
				if ((rowCount < 5 || columnCount < 5) && secondsTotal%5==0 && inputEnabled) {
					addRowOrColumn();
				}
				
				// Add extra row or column every 3 seconds if this board is very small
				if ((rowCount < 2 || columnCount < 2) && secondsTotal%3==0 && inputEnabled) {
					addRowOrColumn();
				}
				
				// Add 1 extra row or column when empty
				if (rowCount==1 && columnCount==1) {
					addRowOrColumn();
				}
				
			} else {
				framesThisSecond++;
			}
			
			// Sleep briefly between frames
			long cycleTime = System.currentTimeMillis()-start;
			// Sleeps only the rest of a 2 ms frame, e.g. a 1 ms frame sleeps 1 ms; slower frames
			// run straight on.
			if(cycleTime<2) {
				try {
					Thread.sleep(2-cycleTime);
				} catch (InterruptedException ex) {
				}
			}
			
		}
		
		// Reached only after addRowOrColumn clears running once lives are gone.
		midlet.gameOver();
		
	}
	
	public final void resetGame() {
		
		secondsTotal = 0;
		secondsElapsed = 0;
		highlightDirection = 0;
		highlightLevel = 0;
		moves = 0;
		// Board dimensions are kept, so a reset refills the same size with fresh colours.
		computeCellSize();
		
		fillBoard();
		
	}
	
	public final void nextLevel() {

		secondsTotal = 0;
		secondsElapsed = 0;
		highlightDirection = 0;
		highlightLevel = 0;
		
		level++;
		
		columnCount = level;
		rowCount = level;
		
		// Caps the board at 10, the size of grid and the flash arrays.
		if (level>10) {
			level=10;
			columnCount = level;
			rowCount = level;
		}
		
		// Puts the 1-based cursor near the middle, e.g. level 4 gives row and column 2.
		cursorRow = level/2;
		cursorColumn = level/2;
		
		moves = 0;
		
		computeCellSize();
		
		fillBoard();
		
	}
	
	private void updateTiming() {
		
		// Skips match handling on the very first frame, while lastFrame is still 0.
		if (lastFrame>0) {
			removeMatches();
		}
		lastFrame = System.currentTimeMillis();
	}
	
	protected final void keyReleased(int keyCode)
	{
		if (inputEnabled) {
			if (getGameAction(keyCode)==GameCanvas.LEFT)
				handleKey("LEFT");
			if (getGameAction(keyCode)==GameCanvas.RIGHT)
				handleKey("RIGHT");
			if (getGameAction(keyCode)==GameCanvas.UP)
				handleKey("UP");
			if (getGameAction(keyCode)==GameCanvas.DOWN)
				handleKey("DOWN");
			if (getGameAction(keyCode)==GameCanvas.FIRE)
				handleKey("FIRE");
		}
	}	
	
	private void render() {
		
		// Clear the back buffer
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Draw the level
		drawBoard();
		drawCursors();
		
		graphics.setColor(0x000000);
		// level-2 turns the internal starting level of 3 into 1.
		graphics.drawString("Lives: " + lives + "  Level: " + (level-2) + "  Moves: " + moves, 0, getHeight(), Graphics.LEFT|Graphics.BOTTOM);
		
	}
	
	private void drawFrame() {
		
		// Render the next frame to the backbuffer
		render();
		
		// Copy the backbuffer to the display
		flushGraphics();

	}

	private void computeCellSize() {
		
		// Divides by the larger count plus 2, leaving one cell of margin on each side for the
		// cursor triangles; e.g. a 240 pixel board with 3 rows and 4 columns gives 240/6 = 40, and
		// an empty board still divides by 2.
		cellSize = rowCount<columnCount?boardSize/(columnCount+2):boardSize/(rowCount+2);
		
	}
	
	private void fillBoard() {
		
		for(int row = 0; row < rowCount; row++) {
			// Flash resets reuse the row index for columns, which covers every column because
			// init, nextLevel and a full-board reset all leave the board square.
			rowFlash[row] = -1;
			columnFlash[row] = -1;
			for(int column = 0; column < columnCount; column++) {
				// Picks a colour from 1 to 3.
				grid[row][column] = Math.abs(random.nextInt())%3+1;
			}
		}
		
	}
	
	private void drawBoard() {
		
		for(int row=0;row<rowCount;row++) {
			for(int column=0;column<columnCount;column++) {
				// Idle cells take their plain colour; cells on a flashing line fade toward black
				// as the flash value drops.
				if ((rowFlash[row]==-1) && (columnFlash[column]==-1)) {
					if (grid[row][column]==0) graphics.setColor(0xffffff);
					if (grid[row][column]==1) graphics.setColor(0xff0000);
					if (grid[row][column]==2) graphics.setColor(0x00ff00);
					if (grid[row][column]==3) graphics.setColor(0x0000ff);
				} else {
					if (rowFlash[row]>0) {
						// The step is taken once per cell, so a row flash falls by 10 times the
						// column count each frame; with 3 columns, 250 reaches 0 in nine frames.
						rowFlash[row]-=10;
						if (grid[row][column]==1) graphics.setColor(rowFlash[row],0,0);
						if (grid[row][column]==2) graphics.setColor(0,rowFlash[row],0);
						if (grid[row][column]==3) graphics.setColor(0,0,rowFlash[row]);
					}
					if (columnFlash[column]>0) {
						columnFlash[column]-=10;
						if (grid[row][column]==1) graphics.setColor(columnFlash[column],0,0);
						if (grid[row][column]==2) graphics.setColor(0,columnFlash[column],0);
						if (grid[row][column]==3) graphics.setColor(0,0,columnFlash[column]);
					}
				}
				// Cells sit one cell of margin in from the top-left corner.
				graphics.fillRect(cellSize+column*cellSize, cellSize+row*cellSize, cellSize, cellSize);
				graphics.setColor(0x000000);
				graphics.drawRect(cellSize+column*cellSize, cellSize+row*cellSize, cellSize, cellSize);
			}
		}
		
	}

	private void drawCursors() {
		
		// Highlights
		if (highlightLevel==250) highlightDirection = 0;
		if (highlightLevel==0) highlightDirection = 1;
		if (highlightDirection==1) highlightLevel += 25;
		if (highlightDirection==0) highlightLevel -= 25;
		graphics.setColor(highlightLevel,highlightLevel,highlightLevel);
		
		// Row selected
		if (rowMode) {
			// Triangles in the left and right margins point at the selected row; the 1-based
			// cursor times cellSize lands on the row's top edge once the margin is counted.
			graphics.fillTriangle(0,cellSize/2+(cursorRow*cellSize),cellSize,0+(cursorRow*cellSize),cellSize,cellSize+(cursorRow*cellSize));
			graphics.fillTriangle(cellSize*columnCount+cellSize,0+(cursorRow*cellSize),cellSize*columnCount+cellSize+cellSize,cellSize/2+(cursorRow*cellSize),cellSize*columnCount+cellSize,cellSize+(cursorRow*cellSize));
		// Column selected
		} else {
			graphics.fillTriangle(cellSize/2+(cursorColumn*cellSize),0,(cursorColumn*cellSize),cellSize,cellSize+(cursorColumn*cellSize),cellSize);
			graphics.fillTriangle(0+(cursorColumn*cellSize),cellSize*rowCount+cellSize,cellSize/2+(cursorColumn*cellSize),cellSize*rowCount+cellSize+cellSize,cellSize+(cursorColumn*cellSize),cellSize*rowCount+cellSize);
		}
			
	}
	
	private void handleKey(String key) {
		
		if (rowMode) {
			// In row mode UP and DOWN pick a row and LEFT and RIGHT rotate it; column mode swaps
			// these roles.
			if (key=="UP") cursorRow--;
			if (key=="DOWN") cursorRow++;
			if (key=="LEFT") shiftRowLeft(cursorRow-1);
			if (key=="RIGHT") shiftRowRight(cursorRow-1);
		} else {
			if (key=="UP") shiftColumnUp(cursorColumn-1);
			if (key=="DOWN") shiftColumnDown(cursorColumn-1);
			if (key=="LEFT") cursorColumn--;
			if (key=="RIGHT") cursorColumn++;
		}
		if (key=="FIRE") rowMode=!rowMode;
		
		// Clamps the cursor back into 1..count after every key.
		if (cursorRow>rowCount) cursorRow = rowCount;
		if (cursorRow<1) cursorRow = 1;
		if (cursorColumn>columnCount) cursorColumn = columnCount;
		if (cursorColumn<1) cursorColumn = 1;
		
	}
	
	private void shiftRowRight(int row) {
		
		// Rotates by one with wrap-around, so [1,2,3] becomes [3,1,2]; each shift counts as one
		// move.
		int temp = grid[row][columnCount-1];
		for(int column=columnCount-2;column>-1;column--) {
			grid[row][column+1] = grid[row][column];
		}
		grid[row][0] = temp;
		moves++;
		
	}

	private void shiftRowLeft(int row) {
		
		// [1,2,3] becomes [2,3,1].
		int temp = grid[row][0];
		for(int column=1;column<columnCount;column++) {
			grid[row][column-1] = grid[row][column];
		}
		grid[row][columnCount-1] = temp;
		moves++;
		
	}

	private void shiftColumnDown(int column) {
		
		// The bottom cell wraps round to the top.
		int temp = grid[rowCount-1][column];
		for(int row=rowCount-2;row>-1;row--) {
			grid[row+1][column] = grid[row][column];
		}
		grid[0][column] = temp;
		moves++;
		
	}

	private void shiftColumnUp(int column) {
		
		// The top cell wraps round to the bottom.
		int temp = grid[0][column];
		for(int row=1;row<rowCount;row++) {
			grid[row-1][column] = grid[row][column];
		}
		grid[rowCount-1][column] = temp;
		moves++;
		
	}

	/**
	 * Runs once per frame on the game thread, through updateTiming.
	 */
	private void removeMatches() {
		
		// Check for level completed
		if (rowCount==0 && columnCount==0) {
			midlet.levelComplete();
			return;
		}
		
		// Check for horizontal blocks
		int colour=0;						// Colour of the first block
		if (columnCount>1) {				// Don't bother checking a single column
			for(int row=0;row<rowCount;row++) {
				boolean match=true;
				for(int column=0;column<columnCount;column++) {
					// colour takes the first cell's value, and any differing cell then clears the
					// match.
					if (column==0) colour = grid[row][column];
					if (grid[row][column]!=colour) match=false;
				}
				if (match) {
					// Only an idle row starts flashing, so a row already counting down is not
					// pushed back to 250.
					if (rowFlash[row]==-1) rowFlash[row]=250;
					inputEnabled=false;
				}
				
				// 'Collapse' the row
				if (rowFlash[row]==0) {
					for(int column=0;column<columnCount;column++) {
						for(int rowUp=row;rowUp<rowCount-1;rowUp++) {
							grid[rowUp][column] = grid[rowUp+1][column];
						}
					}
					rowCount--;
					computeCellSize();
					secondsTotal = 0;
					rowFlash[row]=-1;
					// Zeroing columnCount here leaves the board 0 by 0, so the next frame
					// completes the level.
					if (rowCount==0) {					// Each column is flashing if no rows left
						for(int flasher=0;flasher<columnCount;flasher++) {
							columnFlash[flasher]=0;
						}
						columnCount = 0;
					}
					inputEnabled=true;
					return;
				}
			}
		}
		
		// Check for horizontal blocks when only one column
		if (columnCount==1) {
			// With one column no new match is sought; this only collapses rows whose flash has
			// already reached 0.
			for(int row=0;row<rowCount;row++) {
				// 'Collapse' the row
				if (rowFlash[row]==0) {
					for(int column=0;column<columnCount;column++) {
						for(int rowUp=row;rowUp<rowCount-1;rowUp++) {
							grid[rowUp][column] = grid[rowUp+1][column];
						}
					}
					rowCount--;
					computeCellSize();
					rowFlash[row]=-1;
				}
			}
		}
		
		// Check for vertical blocks
		if (rowCount>1) {
			for(int column=0;column<columnCount;column++) {
				boolean match=true;
				for(int row=0;row<rowCount;row++) {
					if (row==0) colour = grid[row][column];
					if (grid[row][column]!=colour) match=false;
				}
				// Unlike rows, a matching column leaves input enabled while it flashes.
				if (match && columnFlash[column]==-1) columnFlash[column]=250;
				// 'Collapse' the column
				if (columnFlash[column]==0) {
					// Shifts later columns left over the cleared one; with no return here, several
					// columns can go in one frame.
					for(int row=0;row<rowCount;row++) {
						for(int columnLeft=column;columnLeft<columnCount-1;columnLeft++) {
							grid[row][columnLeft] = grid[row][columnLeft+1];
						}
					}
					columnCount--;
					computeCellSize();
					secondsTotal = 0;
					columnFlash[column]=-1;
					if (columnCount==0) {					// Each row is flashing if no columns left
						for(int flasher=0;flasher<rowCount;flasher++) {
							rowFlash[flasher]=0;
						}
						rowCount = 0;
					}
					inputEnabled=true;
				}
			}
		}
		
		// Check for vertical blocks when only one row
		if (rowCount==1) {
			// As with one column, only columns whose flash has already run out are removed.
			for(int column=0;column<columnCount;column++) {
				// 'Collapse' the column
				if (columnFlash[column]==0) {
					for(int row=0;row<rowCount;row++) {
						for(int columnLeft=column;columnLeft<columnCount-1;columnLeft++) {
							grid[row][columnLeft] = grid[row][columnLeft+1];
						}
					}
					columnCount--;
					computeCellSize();
					columnFlash[column]=-1;
					inputEnabled=true;
				}
			}
		}
		
		// Fix the cursor position if necc
		if (cursorRow>rowCount) cursorRow = rowCount;
		if (cursorColumn>columnCount) cursorColumn = columnCount;
		
	}
	
	private void addRowOrColumn() {
		
		// Out of lives: stop the loop, run() then ends the game
		if (lives<1) {
			running = false;
			return;
		}
		
		// No empty slots
		if (rowCount == level && columnCount == level) {
			// A full level by level board cannot grow, so due growth costs a life; lives drops
			// first, so the midlet's alert shows the remaining count.
			lives--;
			midlet.loseLife();
			return;
		}
		
		// Add Column if fewer or equal columns
		if (columnCount<=rowCount) {
			columnCount++;
			for (int row=0; row<rowCount; row++) {
				columnFlash[columnCount-1] = -1;
				grid[row][columnCount-1] = Math.abs(random.nextInt())%3+1;
				computeCellSize();
			}
		}
		// Add Row if fewer rows
		if (rowCount<columnCount) {
			rowCount++;
			for (int column=0; column<columnCount; column++) {
				rowFlash[rowCount-1] = -1;
				grid[rowCount-1][column] = Math.abs(random.nextInt())%3+1;
				computeCellSize();
			}
		}
		
	}
	
}
