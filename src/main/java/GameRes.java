import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's images and their layout on the screen. ScreenSize is set before this class is
 * first used. The art in src/main/resources is blank placeholders, one flat colour per file.
 */
public final class GameRes
{
	/**
	 * A character's index here is its place in the font strip. One not listed gives -1, which
	 * draws the strip a width right of its clip, so nothing shows.
	 */
	private static final String CHARACTERS = "0123456789mx";
	static Image menuImage;
	/** The columns across the screen plus one, for the column that scrolls in. */
	static int columnCount = ScreenSize.width / 30 + 1;
	static Image tileLayerImage;
	static Sprite tileSprite;
	static Image backgroundImage;
	static int backgroundWidth = 360;
	/**
	 * On a 640 px screen the background's top is at 260.
	 */
	static int backgroundTop = ScreenSize.height / 2 - 60;
	/** Three styles of ground, each a first, middle and last column. */
	static Image[] platformImages = new Image[9];
	static Image propImage;
	static Image altPropImage;
	static Image propTopImage;
	static int propWidth = 30;
	static int altPropWidth = 40;
	static Sprite obstacleSprite;
	static Sprite altObstacleSprite;
	static int obstacleWidth = 30;
	static int altObstacleWidth = 30;
	static Sprite rocketSprite;
	static int rocketWidth = 30;
	static int rocketHeight = 30;
	static Sprite manSprite;
	static int manWidth = 30;
	static int manHeight = 33;
	static Sprite bossSprite;
	static int bossWidth = 60;
	static int bossHeight = 60;
	static Sprite powerupSprite;
	static int powerupWidth = 20;
	static int powerupHeight = 20;
	static Sprite bonusSprite;
	static Sprite scoreIconSprite;
	static Sprite playerSprite;
	/**
	 * The player at x 30 reaches to x 90, over columns 1 and 2, whose ground GameScreen reads,
	 * up to the wall of column 3. A height under 30 keeps a running player below an enemy's top.
	 */
	static int playerWidth = 60;
	static int playerHeight = 29;
	/**
	 * 90 - 60 gives 30, the player's x; it follows playerWidth so the far edge stays at 90.
	 */
	static int nextColumnX = 90 - playerWidth;
	static Image fontImage0;
	static Image fontImage1;
	static Image fontImage2;
	private static Image font;
	static int charWidth = 12;
	static int dialogWidth = 300;
	static int dialogHeight = 200;
	/**
	 * The shift binds after the subtraction, so this centres the dialog: on 360 x 640 it stands at
	 * x 30, y 220.
	 */
	static int dialogX = ScreenSize.width - dialogWidth >> 1;
	static int dialogY = ScreenSize.height - dialogHeight >> 1;
	private static Sprite labelSprite;
	static int labelWidth = 100;
	static int labelHeight = 40;
	static int scoreLineHeight = 50;
	static int pauseButtonWidth = 30;
	static int pauseButtonHeight = 30;

	static void loadGameResources() {
		// On a 360 px screen, 13 columns make a 390 x 360 image.
		tileLayerImage = Image.createImage(columnCount * 30, 360);
		tileSprite = loadSprite("/tiles.png", 30, 30);
		backgroundImage = Util.loadImage("/background.png");
		final Image ground = Util.loadImage("/ground.png");
		for (int i = 0; i < 9; ++i) {
			// Slice i starts at x i * 30 of ground.png, so the file must be at least 270 by 240
			// px.
			platformImages[i] = Image.createImage(ground, i * 30, 0, 30, 240, Sprite.TRANS_NONE);
		}
		propImage = Util.loadImage("/prop.png");
		altPropImage = Util.loadImage("/altprop.png");
		propTopImage = Util.loadImage("/proptop.png");
		obstacleSprite = loadSprite("/obstacle.png", obstacleWidth, 30);
		altObstacleSprite = loadSprite("/altobstacle.png", altObstacleWidth, 30);
		rocketSprite = loadSprite("/rocket.png", rocketWidth, rocketHeight);
		manSprite = loadSprite("/man.png", manWidth, manHeight);
		bossSprite = loadSprite("/boss.png", bossWidth, bossHeight);
		powerupSprite = loadSprite("/powerup.png", powerupWidth, powerupHeight);
		bonusSprite = loadSprite("/bonus.png", 30, 30);
		scoreIconSprite = loadSprite("/scoreicon.png", 30, 30);
		playerSprite = loadSprite("/player.png", playerWidth, playerHeight);
		fontImage0 = Util.loadImage("/font0.png");
		fontImage1 = Util.loadImage("/font1.png");
		fontImage2 = Util.loadImage("/font2.png");
		labelSprite = loadSprite("/labels.png", labelWidth, labelHeight);
	}

	private static Sprite loadSprite(final String path, final int frameWidth, final int frameHeight) {
		// Sprite needs the image to split into whole frames of this size, and throws on the null
		// that loadImage gives for a missing file.
		return new Sprite(Util.loadImage(path), frameWidth, frameHeight);
	}

	static void releaseGameResources() {
		menuImage = tileLayerImage = backgroundImage = propImage = altPropImage = propTopImage = null;
		fontImage0 = fontImage1 = fontImage2 = font = null;
		tileSprite = obstacleSprite = altObstacleSprite = rocketSprite = manSprite = bossSprite = null;
		powerupSprite = bonusSprite = scoreIconSprite = playerSprite = labelSprite = null;
		// A fresh array, not null, so the next load can fill its nine slots.
		platformImages = new Image[9];
	}

	static void selectFont(final int index) {
		// Any index but 0 and 1 selects font 2.
		font = index == 0 ? fontImage0 : index == 1 ? fontImage1 : fontImage2;
	}

	/**
	 * Draws the characters 0 to 9, m and x of the selected font, each clipped out of its image,
	 * charWidth wide.
	 */
	static void drawString(final String text, final int x, final int y, final int anchor, final Graphics graphics) {
		for (int i = 0; i < text.length(); ++i) {
			final int charX = x + i * charWidth;
			// The clip shows one character and stays set afterwards; later drawing sets its own.
			graphics.setClip(charX, y, charWidth, font.getHeight());
			// 'm' is index 10, so the strip is drawn 120 px left of charX.
			graphics.drawImage(font, charX - CHARACTERS.indexOf(text.charAt(i)) * charWidth, y, anchor);
		}
	}

	static void drawDialog(final Graphics graphics) {
		graphics.setColor(0x203040);
		graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
	}

	static void drawLabel(final int frame, final int x, final int y, final Graphics graphics) {
		labelSprite.setFrame(frame);
		labelSprite.setPosition(x, y);
		labelSprite.paint(graphics);
	}

	/**
	 * The left and right labels stand where GameScreen draws them at the foot of the dialog.
	 */
	static boolean isLeftButtonHit(final int x, final int y) {
		return isLabelHit(x - dialogX - 10, y);
	}

	static boolean isRightButtonHit(final int x, final int y) {
		// The right label starts 190 px into the dialog: x 220 on a 360 px screen, ending just
		// before 320.
		return isLabelHit(x - (dialogX - 10 + dialogWidth - labelWidth), y);
	}

	private static boolean isLabelHit(final int labelX, final int y) {
		// The labels' top is 20 px plus a label height above the dialog's foot: y 360 on 640.
		final int labelY = y - (dialogY + dialogHeight - labelHeight - 20);
		// Left and top edges hit; right and bottom edges miss.
		return labelX >= 0 && labelX < labelWidth && labelY >= 0 && labelY < labelHeight;
	}

	/**
	 * Two bars in the middle of the bottom-right corner that a tap pauses from.
	 */
	static void drawPauseButton(final Graphics graphics) {
		// On 360 x 640 the bars span x 315 to 324 and 335 to 344, y 595 to 624.
		final int x = ScreenSize.width - pauseButtonWidth * 3 / 2;
		final int y = ScreenSize.height - pauseButtonHeight * 3 / 2;
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(x, y, pauseButtonWidth / 3, pauseButtonHeight);
		graphics.fillRect(x + pauseButtonWidth * 2 / 3, y, pauseButtonWidth / 3, pauseButtonHeight);
	}

	static void drawLoading(final Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.drawString("Loading", ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.BASELINE);
	}
}
