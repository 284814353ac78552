/*
 * Choosing menu entry 4, Exit, must make the host stop reporting the MIDlet it started.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TTMIDletTest {

	@Test
	public void exitDestroysTheMIDlet() {
		
		TTMIDlet midlet = Host.start();
		Host.menu();
		Host.select(4);
		Host.waitUntil("the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		
	}
	
}
