import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. It hands paints, keys and taps to ScreenManager.current and runs the
 * frame loop at about 20 frames a second.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	private boolean keyHeld;

	MainCanvas() {
		setFullScreenMode(true);
	}

	protected final void paint(final Graphics graphics) {
		ScreenManager.current.paint(graphics);
	}

	/**
	 * A soft key is set for one handleInput call and cleared again; FIRE stays set until the key
	 * is released.
	 */
	protected final void keyPressed(final int keyCode) {
		// Any key sets this, so the frame loop calls handleInput every frame while a key is down.
		keyHeld = true;
		if (keyCode == -6 || keyCode == -7) {
			Input.leftSoft = keyCode == -6;
			Input.rightSoft = keyCode == -7;
			// Soft keys reach handleInput once, here, then are cleared so held-key polling never
			// sees them.
			ScreenManager.current.handleInput();
			Input.leftSoft = false;
			Input.rightSoft = false;
		}
		else if (getGameAction(keyCode) == FIRE) {
			Input.fire = true;
		}
	}

	protected final void keyReleased(final int keyCode) {
		// Any release clears FIRE, even of another key.
		keyHeld = false;
		Input.fire = false;
		ScreenManager.current.keyReleased();
	}

	protected final void pointerPressed(final int x, final int y) {
		ScreenManager.current.pointerPressed(x, y);
	}

	protected final void pointerReleased(final int x, final int y) {
		ScreenManager.current.pointerReleased(x);
	}

	public final void run() {
		while (true) {
			final long time = System.currentTimeMillis();
			if (keyHeld) {
				ScreenManager.current.handleInput();
			}
			ScreenManager.current.update(time);
			// Sleeps out the rest of a 50 ms frame; a frame that overruns starts the next at once,
			// with no catching up.
			final long rest = time + 50 - System.currentTimeMillis();
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				}
				catch (final InterruptedException e) {
					// An interrupt ends the frame loop for good.
					return;
				}
			}
		}
	}
}
