/*
 * Shows the main menu as an implicit list and forwards each chosen entry to the matching midlet
 * action.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuList extends List implements CommandListener {
	
	private TTMIDlet midlet;

	protected MenuList(TTMIDlet m)
    {
        // An IMPLICIT list reports a selection through SELECT_COMMAND, which commandAction
        // handles.
        super("", List.IMPLICIT);
        
        midlet = m;
        append("Start new game", null);
        append("Statistics", null);
        append("Help", null);
        append("About", null);
        append("Exit", null);
        
        setCommandListener(this);
}

	public final void commandAction(Command c, Displayable d) {
        
        if(c == SELECT_COMMAND) {
            // Cases follow the order of the append calls above, so reordering entries means
            // renumbering these cases.
            switch(getSelectedIndex()) {
	            case 0:
	            	midlet.startGame();
	            	break;
	            case 1:
	                midlet.showStats();
		            break;
	            case 2:
                    midlet.showHelp();
	                break;
	            case 3:
	                midlet.showAbout();
	                break;
	            case 4:
	                midlet.exitApp();
	                break;
            }
        }
        
    }
	
}
