/*
 * Starts the host, checks that the first screen is the splash with its image loaded, then checks
 * that a key brings up the menu with exactly these five entries in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashCanvasTest {

	@Test
	public void startsOnTheSplashAndAKeyShowsTheMenu() {
		
		Host.start();
		assertTrue(Host.current() instanceof SplashCanvas);
		assertNotNull("/splash.png loaded", Host.get(Host.current(), "splashImage"));
		
		MenuList menu = Host.menu();
		String[] entries = {"Start new game", "Statistics", "Help", "About", "Exit"};
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], menu.getString(i));
		}
		
	}
	
}
