import javax.microedition.lcdui.Graphics;

/**
 * A screen that the canvas runs: it gets the frame loop's updates, the input and the paints.
 */
public interface GameListener
{
	/**
	 * time is the frame's start in milliseconds, as MainCanvas reads it.
	 */
	void update(long time);

	void handleInput();

	void keyReleased();

	void paint(Graphics graphics);

	void pointerPressed(int x, int y);

	void pointerReleased(int x);
}
