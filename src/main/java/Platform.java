/**
 * One 30 px ground column. Mode 0 is a hole and mode 1 is ground.
 */
public final class Platform
{
	private int height;
	private int mode;
	private int top;
	private int imageIndex;

	/**
	 * Reuses a column in place; all four fields are replaced together.
	 */
	final void set(final int height, final int mode, final int top, final int imageIndex) {
		this.height = height;
		this.mode = mode;
		this.top = top;
		this.imageIndex = imageIndex;
	}

	final int getHeight() {
		return height;
	}

	final int getMode() {
		return mode;
	}

	final int getTop() {
		return top;
	}

	final int getImageIndex() {
		return imageIndex;
	}
}
