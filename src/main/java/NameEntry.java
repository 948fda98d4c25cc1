import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name for a submitted high score.
 */
public final class NameEntry extends TextBox implements CommandListener
{
	NameEntry() {
		// A name of up to 12 characters, any input allowed.
		super("Your name", "", 12, TextField.ANY);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	/**
	 * Shows this entry, or the canvas.
	 */
	final void setVisible(final boolean visible) {
		Game.display.setCurrent(visible ? this : Game.canvas);
	}

	/**
	 * OK stores the name with the submitted score and shows the table.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		// Every command, a null one too, stores the name; OK is the only one added.
		Game.highscores.store(getString());
		// The canvas goes back first, then onGameFinished puts the table over it.
		setVisible(false);
		Game.onGameFinished();
	}
}
