import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu. FIRE or a tap starts a run.
 */
public final class MenuScreen implements GameListener
{
	private Canvas canvas;

	MenuScreen(final Canvas canvas) {
		this.canvas = canvas;
	}

	public final void update(final long time) {
	}

	public final void handleInput() {
		if (Input.fire) {
			startGame();
		}
	}

	public final void keyReleased() {
	}

	public final void paint(final Graphics graphics) {
		// A failed load of s.png, or releaseGameResources, leaves menuImage null; the menu then
		// paints nothing.
		if (GameRes.menuImage != null) {
			graphics.drawImage(GameRes.menuImage, 0, 0, 0);
		}
	}

	public final void pointerPressed(final int x, final int y) {
		// A tap anywhere starts a run.
		startGame();
	}

	public final void pointerReleased(final int x) {
	}

	/**
	 * The new screen paints its loading frame while the frame loop loads its resources.
	 */
	private void startGame() {
		// The run is also kept as ScreenManager.game.
		ScreenManager.current = ScreenManager.game = new GameScreen(canvas, 0);
		canvas.repaint();
	}
}
