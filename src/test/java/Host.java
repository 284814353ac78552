import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless host, once per test JVM, and waits for its screens,
 * which the host changes on its own threads. Private state is reached by reflection.
 */
final class Host {

	static TTMIDlet midlet;

	/**
	 * Starts the host and returns the MIDlet once its first screen is up.
	 */
	static TTMIDlet start() {
		
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TTMIDlet"});
		waitUntil("the first screen", () -> MIDletBridge.getCurrentMIDlet() instanceof TTMIDlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
		midlet = (TTMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
		
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}
	
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Presses and releases a key on the splash, then waits for the menu.
	 */
	static MenuList menu() {
		
		display().keyPressed(Canvas.KEY_NUM1);
		display().keyReleased(Canvas.KEY_NUM1);
		waitUntil("the menu", () -> current() == midlet.menu);
		return midlet.menu;
		
	}

	/**
	 * Picks a menu entry the way the List reports it.
	 */
	static void select(int index) {
		
		midlet.menu.setSelectedIndex(index, true);
		midlet.menu.commandAction(List.SELECT_COMMAND, midlet.menu);
		
	}

	static Alert waitForAlert(String text) {
		
		waitUntil("an alert saying " + text, () -> current() instanceof Alert && ((Alert) current()).getString().contains(text));
		return (Alert) current();
		
	}

	/**
	 * Dismisses the alert on screen and waits for the menu behind it.
	 */
	static void dismissToMenu(Alert alert) {
		
		display().commandAction(Alert.DISMISS_COMMAND, alert);
		waitUntil("the menu", () -> current() == midlet.menu);
		
	}

	/**
	 * Polls for a minute at most: machines are shared and slow.
	 */
	static void waitUntil(String what, BooleanSupplier condition) {
		
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		
	}

	static Object get(Object target, String name) {
		
		try {
			return field(target, name).get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
	}

	static void set(Object target, String name, Object value) {
		
		try {
			field(target, name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
	}

	static void call(Object target, String name) {
		
		try {
			Method method = target.getClass().getDeclaredMethod(name);
			method.setAccessible(true);
			method.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		
	}

	private static Field field(Object target, String name) {
		
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
