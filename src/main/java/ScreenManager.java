/**
 * The screen that the canvas runs, and the menu and game screens.
 */
public final class ScreenManager
{
	/**
	 * Canvas paints, keys, taps and frames all go to current.
	 */
	static GameListener current;
	static MenuScreen menu;
	static GameScreen game;
}
