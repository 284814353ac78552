/*
 * Opens each information entry of the menu, checks the text of the alert it shows, and checks that
 * dismissing the alert returns to the menu; the host is started and brought to the menu once
 * before the tests.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuListTest {

	@BeforeClass
	public static void toMenu() {
		
		Host.start();
		Host.menu();
		
	}

	/**
	 * The first run finds no record and shows zeros; later the counts come back from the
	 * "Statistics" record store.
	 */
	@Test
	public void statisticsShowsTheStoredCounts() {
		
		TTMIDlet midlet = Host.midlet;
		Host.select(1);
		Host.dismissToMenu(Host.waitForAlert("Played 0 games. Furthest Level is 0."));
		
		// Saving, zeroing and loading again means the second alert can only show 7 and 4 if they
		// came back from the record store.
		Host.set(midlet, "gamesPlayed", 7);
		Host.set(midlet, "furthestLevel", 4);
		assertTrue(midlet.saveStats());
		Host.set(midlet, "gamesPlayed", 0);
		Host.set(midlet, "furthestLevel", 0);
		assertTrue(midlet.loadStats());
		
		Host.select(1);
		Host.dismissToMenu(Host.waitForAlert("Played 7 games. Furthest Level is 4."));
		
	}

	@Test
	public void helpShowsItsAlertAndReturns() {
		
		Host.select(2);
		Host.dismissToMenu(Host.waitForAlert("Press fire to alternate between acting on Rows or Columns."));
		
	}

	@Test
	public void aboutShowsItsAlertAndReturns() {
		
		Host.select(3);
		Host.dismissToMenu(Host.waitForAlert("(C)opyright 2006"));
		
	}
	
}
