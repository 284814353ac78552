/*
 * Acts as the entry point and screen switcher: it loads saved stats, shows the splash, then the
 * menu, and builds a new board canvas for each game. The board's thread calls back into
 * levelComplete, loseLife and gameOver, each of which shows an alert before going back to the
 * board or the menu. Games played and the furthest level reached live in fields and are written to
 * a record store when a game ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class TTMIDlet extends MIDlet {

	public MenuList menu;
	private BoardCanvas game;
	private SplashCanvas splash;
	private int gamesPlayed = 0;
	private int furthestLevel = 0;
	
	public TTMIDlet() {
		
		// Load stats
		loadStats();
		
		// SplashCanvas starts its render thread as soon as it is built, before startApp makes it
		// current.
		splash=new SplashCanvas(this);
		menu = new MenuList(this);
		
	}

	public final void startApp() throws MIDletStateChangeException {
		
		Display.getDisplay(this).setCurrent(splash);
		
	}

	public final void pauseApp() {

		
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {

		
	}
	
	public final void showMenu() {
		
		Display.getDisplay(this).setCurrent(menu);
		
	}

	public final void gameOver() {

		// Passing a second screen shows the alert first and moves to the menu once it is
		// dismissed.
		Alert a = new Alert("", "Game Over", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,menu);
		
		// Save stats
		saveStats();
		
		// Cleanup
		game = null;
		
	}
	
	public final void showAbout() {
		
		Alert a = new Alert("", "Tile Tidy (C)opyright 2006, Alex Sample. All rights reserved.", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,menu);
		
	}
	
	public final void showHelp() {
		
		Alert a = new Alert("", "Align Rows or Columns of the same colour to make them disappear. Move with arrow keys to select Row or Column and move them along. Press fire to alternate between acting on Rows or Columns. Clear them all to move on to the next Level. Enjoy :-)", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,menu);
		
	}
	
	public final void showStats() {
		
		Alert a = new Alert("", "Played " + gamesPlayed + " games. Furthest Level is " + furthestLevel + ".", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,menu);
		
	}

	public final void levelComplete() {
		
		// Runs before nextLevel, so level-1 equals the number shown for the next level; e.g.
		// beating internal level 3, shown as 1, records 2.
		if (game.level-1 > furthestLevel) {
			furthestLevel = game.level-1;
		}
		
		Alert a = new Alert("", "You beat that Level in only " + game.moves + " moves. Get Ready for the next Level!!", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,game);
		game.nextLevel();
		
	}

	public final void loseLife() {
		
		// The board has already decremented lives, so this is the count remaining.
		Alert a = new Alert("", "Lose a Life. " + game.lives + " lives left", null, AlertType.INFO);
		Display.getDisplay(this).setCurrent(a,game);
		// Refills the board at its current size.
		game.resetGame();
	}

	public final void exitApp() {
		
		notifyDestroyed();
		
	}
	
	public final void startGame() {
		
		// Counted when a game starts, but stored only by gameOver.
		gamesPlayed++;
		game = new BoardCanvas(Display.getDisplay(this),this);
		Display.getDisplay(this).setCurrent(game);
		
	}
	
	public final boolean saveStats() {
		
		boolean successful = true;
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOS = null;
		DataOutputStream dataOS = null;
		
		try {
			
			// Open a database
			try {
				// Deleting first leaves a fresh store with no records, so setRecord(1) fails and
				// addRecord creates record 1, the first ID a new store assigns.
				RecordStore.deleteRecordStore("Statistics");
			} catch (RecordStoreNotFoundException e) {
				
			}
			recordStore = RecordStore.openRecordStore("Statistics", true);
			
			// Serialise the stats into a byte array
			byteArrayOS = new ByteArrayOutputStream();
			dataOS = new DataOutputStream(byteArrayOS);
			
			// Write the data
			dataOS.writeInt(gamesPlayed);
			dataOS.writeInt(furthestLevel);
			
			// Write the record
			dataOS.flush();
			byte[] writeArray = byteArrayOS.toByteArray();
			try {
				recordStore.setRecord(1, writeArray, 0, writeArray.length);
			} catch (InvalidRecordIDException e) {
				recordStore.addRecord(writeArray, 0, writeArray.length);
			}
			
			// Do some clean up
			dataOS.close();
			byteArrayOS.close();
			
		} catch (IOException e) {
			successful = false;
			System.out.println("IOException: " + e);
		} catch (RecordStoreException e) {
			successful = false;
			System.out.println("RSException: " + e);
		} finally {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
		
		return successful;
		
	}
	
	public final boolean loadStats() {
		
		boolean successful = true;
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayIS;
		DataInputStream dataIS;
		
		try {
			
			// Open the database
			recordStore = RecordStore.openRecordStore("Statistics", true);
			
			// Get the stored data
			byte[] readBytes = recordStore.getRecord(1);
			byteArrayIS = new ByteArrayInputStream(readBytes);
			dataIS = new DataInputStream(byteArrayIS);
			
			// Load the data
			gamesPlayed = dataIS.readInt();
			furthestLevel = dataIS.readInt();
			
			// Do some clean up
			dataIS.close();
			byteArrayIS.close();
			
			// Close the database
			recordStore.closeRecordStore();
			
		} catch (IOException e) {
			successful = false;
			System.out.println("IOException: " + e);
		} catch (RecordStoreException e) {
			successful = false;
			System.out.println("RSException: " + e);
		} finally {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
		
		return successful;
	}
	
}
