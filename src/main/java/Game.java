import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the menu and runs the frame loop.
 */
public final class Game extends MIDlet
{
	static final String gameMusic = "/music.mid";
	static SoundPlayer soundPlayer;
	static Highscores highscores;
	static NameEntry nameEntry;
	static Display display;
	static MainCanvas canvas;

	protected final void startApp() {
		// startApp runs again after a pause; this keeps a second canvas and frame loop from
		// starting.
		if (canvas != null) {
			return;
		}
		display = Display.getDisplay(this);
		canvas = new MainCanvas();
		// GameRes's static layout reads ScreenSize, so it is set before GameRes is first used.
		ScreenSize.width = canvas.getWidth();
		ScreenSize.height = canvas.getHeight();
		soundPlayer = new SoundPlayer();
		highscores = new Highscores();
		nameEntry = new NameEntry();
		GameRes.menuImage = Util.loadImage("/s.png");
		ScreenManager.current = ScreenManager.menu = new MenuScreen(canvas);
		display.setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
	}

	/**
	 * Shows the high-score table, best first, until it is dismissed; then the canvas, which the
	 * callers have just shown.
	 */
	static void onGameFinished() {
		final Alert table = new Alert("High scores", highscores.toString(), null, AlertType.INFO);
		table.setTimeout(Alert.FOREVER);
		display.setCurrent(table);
	}
}
