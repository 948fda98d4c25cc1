import javax.microedition.lcdui.Graphics;

/**
 * The runner. State 1 is on the ground, 2 rising, 3 falling and 4 crashed.
 */
public final class Player
{
	/**
	 * All state is static: one player, shared by every run.
	 */
	private static int x;
	private static int y;
	private static int state = 1;
	private static int velocity;
	private static int jumpPower;
	private static int riseCount;
	private static boolean running = true;
	private static int frame;

	/**
	 * Places the player standing on a ground top, which also revives a crashed player.
	 */
	static void setPosition(final int newX, final int newY) {
		x = newX;
		y = newY;
		// Resets a crashed player to standing.
		state = 1;
		velocity = 0;
		running = true;
	}

	static int getX() {
		return x;
	}

	static int getY() {
		return y;
	}

	static int getState() {
		return state;
	}

	static boolean isFalling() {
		return state == 3;
	}

	static void setJumpPower(final int power) {
		jumpPower = power;
	}

	static void jump() {
		// Only from the ground; a jump while rising or falling does nothing.
		if (state == 1) {
			state = 2;
			riseCount = 0;
		}
	}

	static void dropDown() {
		if (state == 1) {
			state = 3;
			velocity = 0;
		}
	}

	static void crash() {
		state = 4;
	}

	static void setRunning(final boolean run) {
		running = run;
	}

	/**
	 * Rises 6 px a frame while twice the frames risen stay under the jump power, so a power held
	 * up to 50 rises 25 frames, 150 px; then falls with a gravity of 1 px a frame. That full jump
	 * lasts 42 frames, and clears the widest hole, 180 px, at 6 px a frame.
	 */
	static void update() {
		if (state == 2) {
			y -= 6;
			// Counted before comparing: power 20 rises 10 frames, 60 px.
			if (++riseCount * 2 >= jumpPower) {
				state = 3;
				velocity = 0;
			}
		}
		else if (state > 2) {
			// Crashed players fall too, with nothing to stop them, until they drop off the screen.
			++velocity;
			y += velocity;
		}
		// frames 0 and 1 run, frame 2 stands
		frame = running ? (frame + 1) % 2 : 2;
	}

	static void paint(final int yOffset, final Graphics graphics) {
		// Resets a clip that drawString may have narrowed.
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		GameRes.playerSprite.setFrame(frame);
		GameRes.playerSprite.setPosition(x, y + yOffset);
		GameRes.playerSprite.paint(graphics);
	}
}
