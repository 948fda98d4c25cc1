/**
 * The full-screen canvas size, set once at start.
 */
public final class ScreenSize
{
	/**
	 * GameRes's static fields read these, so set them before it loads.
	 */
	static int width;
	static int height;
}
