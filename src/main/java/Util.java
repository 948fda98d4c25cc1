import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util
{
	private static Random random = new Random();

	/**
	 * Gives 0 to n - 1.
	 */
	static int random(final int n) {
		// n must be positive; nextInt throws otherwise.
		return random.nextInt(n);
	}

	/**
	 * Gives -n to n.
	 */
	static int randomOffset(final int n) {
		// randomOffset(3) draws one of 7 values, 0 to 6, less 3.
		return random(2 * n + 1) - n;
	}

	/**
	 * Gives the image at the resource path, or null where it cannot be read.
	 */
	static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		}
		catch (final Exception e) {
			System.out.println("cannot load " + path + ": " + e);
			return null;
		}
	}
}
