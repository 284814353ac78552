import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board's own thread removes matches and grows the board on every pass, so each test that
 * needs a known board stops that loop first (which ends its game) and then drives the board itself.
 */
public class BoardCanvasTest {

	@BeforeClass
	public static void toMenu() {
		
		Host.start();
		Host.menu();
		
	}

	private static BoardCanvas newGame() {
		
		Host.select(0);
		BoardCanvas board = (BoardCanvas) Host.get(Host.midlet, "game");
		Host.waitUntil("the board", () -> Host.current() == board);
		return board;
		
	}

	/**
	 * Ends the loop, which ends its game.
	 */
	private static void stop(BoardCanvas board) {
		
		Host.set(board, "running", false);
		Host.waitUntil("the game to end", () -> Host.get(Host.midlet, "game") == null);
		
	}

	/**
	 * Ends the loop and its game, then hands the board back to the MIDlet at its first state
	 * (3 by 3, level 3), or at the level whose board has as many rows as given, with these rows in
	 * its grid.
	 */
	private static BoardCanvas stoppedGame(int[][] rows) {
		
		BoardCanvas board = newGame();
		stop(board);
		Host.call(board, "init");
		while (board.level < rows.length) {
			Host.call(board, "nextLevel");
		}
		Host.set(board, "inputEnabled", true);
		int[][] grid = new int[10][10];
		for (int row = 0; row < rows.length; row++) {
			System.arraycopy(rows[row], 0, grid[row], 0, rows[row].length);
		}
		Host.set(board, "grid", grid);
		Host.set(Host.midlet, "game", board);
		return board;
		
	}

	/**
	 * Repeats the loop's own work, matches and then the cells that count a flash down, until the
	 * field holds the value.
	 */
	private static void stepUntil(BoardCanvas board, String field, int value) {
		
		for (int pass = 0; pass < 100 && (Integer) Host.get(board, field) != value; pass++) {
			Host.call(board, "removeMatches");
			Host.call(board, "drawBoard");
		}
		assertEquals(field, value, Host.get(board, field));
		
	}

	private static int[] row(BoardCanvas board, int row, int columns) {
		return Arrays.copyOf(((int[][]) Host.get(board, "grid"))[row], columns);
	}

	private static void assertColouredThreeByThree(BoardCanvas board) {
		
		for (int row = 0; row < 3; row++) {
			for (int value : row(board, row, 3)) {
				assertTrue(value >= 1 && value <= 3);
			}
		}
		
	}

	private static void key(BoardCanvas board, int gameAction) {
		board.keyReleased(board.getKeyCode(gameAction));
	}

	@Test
	public void newGameShowsAFilledThreeByThreeBoardAndCountsAGame() {
		
		int played = (Integer) Host.get(Host.midlet, "gamesPlayed");
		BoardCanvas board = newGame();
		assertEquals(played + 1, Host.get(Host.midlet, "gamesPlayed"));
		assertEquals(3, board.lives);
		assertEquals(3, board.level);
		assertEquals(0, board.moves);
		// Removing a line moves cells but never empties one, and a full board at level 3 cannot grow.
		assertColouredThreeByThree(board);
		int[][] grid = (int[][]) Host.get(board, "grid");
		for (int row = 0; row < 3; row++) {
			assertEquals(0, grid[row][3]);
			assertEquals(0, grid[3][row]);
		}
		stop(board);
		
	}

	@Test
	public void keysMoveCursorsAndRotateLines() {
		
		BoardCanvas board = stoppedGame(new int[][] {{1, 2, 3}, {1, 2, 3}, {2, 3, 1}});
		key(board, Canvas.RIGHT);
		assertArrayEquals(new int[] {3, 1, 2}, row(board, 1, 3));
		assertEquals(1, board.moves);
		
		key(board, Canvas.DOWN);
		key(board, Canvas.DOWN);
		assertEquals(3, Host.get(board, "cursorRow"));
		
		key(board, Canvas.FIRE);
		key(board, Canvas.UP);
		assertArrayEquals(new int[] {1, 1, 3}, row(board, 0, 3));
		assertArrayEquals(new int[] {3, 3, 2}, row(board, 1, 3));
		assertArrayEquals(new int[] {2, 2, 1}, row(board, 2, 3));
		assertEquals(2, board.moves);
		
	}

	@Test
	public void singleColourLinesFlashAndAreRemoved() {
		
		BoardCanvas board = stoppedGame(new int[][] {{1, 2, 3}, {2, 2, 2}, {3, 1, 1}});
		Host.call(board, "removeMatches");
		assertFalse("input waits while a row flashes", (Boolean) Host.get(board, "inputEnabled"));
		stepUntil(board, "rowCount", 2);
		assertArrayEquals(new int[] {1, 2, 3}, row(board, 0, 3));
		assertArrayEquals(new int[] {3, 1, 1}, row(board, 1, 3));
		assertTrue((Boolean) Host.get(board, "inputEnabled"));
		
		board = stoppedGame(new int[][] {{1, 2, 3}, {3, 2, 1}, {1, 2, 2}});
		stepUntil(board, "columnCount", 2);
		assertArrayEquals(new int[] {1, 3}, row(board, 0, 2));
		assertArrayEquals(new int[] {3, 1}, row(board, 1, 2));
		assertArrayEquals(new int[] {1, 2}, row(board, 2, 2));
		
		// Two rows go, then the row left flashes while its columns go. Input must come back, or the
		// game stops once that row has gone too, at 0 by 1.
		board = stoppedGame(new int[][] {{1, 1, 1}, {1, 1, 1}, {1, 1, 2}});
		stepUntil(board, "rowCount", 0);
		assertTrue((Boolean) Host.get(board, "inputEnabled"));
		
	}

	@Test
	public void aFullBoardCostsALifeAndNoLivesEndsTheGame() {
		
		// 0 marks the cells that the refill must colour.
		BoardCanvas board = stoppedGame(new int[][] {{0, 1, 2}, {1, 2, 0}, {2, 0, 1}});
		Host.call(board, "addRowOrColumn");
		Host.waitForAlert("Lose a Life. 2 lives left");
		assertEquals(2, board.lives);
		assertEquals(3, Host.get(board, "rowCount"));
		assertEquals(3, Host.get(board, "columnCount"));
		assertColouredThreeByThree(board);
		
		board = newGame();
		int played = (Integer) Host.get(Host.midlet, "gamesPlayed");
		board.lives = 0;
		Host.call(board, "addRowOrColumn");
		Host.waitUntil("the game to end", () -> Host.get(Host.midlet, "game") == null);
		Host.dismissToMenu(Host.waitForAlert("Game Over"));
		Host.set(Host.midlet, "gamesPlayed", 0);
		assertTrue(Host.midlet.loadStats());
		assertEquals(played, Host.get(Host.midlet, "gamesPlayed"));
		
	}

	@Test
	public void clearingTheBoardStartsTheNextLevel() {
		
		// Every column is single-coloured, so all three go and the board is 0 by 0.
		BoardCanvas board = stoppedGame(new int[][] {{1, 2, 3}, {1, 2, 3}, {1, 2, 3}});
		board.moves = 5;
		stepUntil(board, "level", 4);
		Host.waitForAlert("You beat that Level in only 5 moves. Get Ready for the next Level!!");
		assertEquals(4, Host.get(board, "rowCount"));
		assertEquals(4, Host.get(board, "columnCount"));
		assertEquals(0, board.moves);
		assertEquals(2, Host.get(Host.midlet, "furthestLevel"));
		
		// At the cap, level 10, the last row of ten columns or the last column of ten rows goes.
		int[][] ones = new int[10][10];
		for (int[] line : ones) {
			Arrays.fill(line, 1);
		}
		for (String count : new String[] {"rowCount", "columnCount"}) {
			board = stoppedGame(ones);
			Host.set(board, count, 1);
			stepUntil(board, count, 10);
		}
		
	}
	
}
