/*
 * Drives one GameScreen frame by frame on the headless device, calling its update, input and
 * pointer methods directly rather than through the frame loop. It reads and sets private fields by
 * reflection to lay out ground, enemies and the boss. No MIDlet is started, so the canvas, screen
 * size and sound player are set up here by hand. Player's state and the platform list are static
 * and shared by every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The run, driven as the canvas drives it, on the emulator's headless device.
 */
public class RunTest
{
	private static MainCanvas canvas;
	private GameScreen game;

	@BeforeClass
	public static void setUpDevice() {
		Headless.main(new String[] { "--resizableDevice", "360", "640" });
		// ScreenSize must be set before GameRes is first loaded, because its static layout fields
		// are computed from it.
		canvas = new MainCanvas();
		ScreenSize.width = canvas.getWidth();
		ScreenSize.height = canvas.getHeight();
		// startApp, which would create the sound player, never runs here.
		Game.soundPlayer = new SoundPlayer();
		Settings.soundOn = false;
	}

	@Before
	public void startRun() throws Exception {
		game = new GameScreen(canvas, 0);
		ScreenManager.current = game;
		// Gives the run its first frame, as the frame loop would after the menu starts it.
		game.update(0);
		// no boss comes to end a run that a test lays out
		set("bossReady", Boolean.FALSE);
	}

	private static Field field(final String name) throws Exception {
		final Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private Object get(final String name) throws Exception {
		return field(name).get(game);
	}

	private void set(final String name, final Object value) throws Exception {
		field(name).set(game, value);
	}

	private void frames(final int count) {
		for (int i = 0; i < count; ++i) {
			game.update(i);
		}
	}

	private void press(final boolean leftSoft, final boolean rightSoft) {
		Input.leftSoft = leftSoft;
		Input.rightSoft = rightSoft;
		game.handleInput();
		Input.leftSoft = false;
		Input.rightSoft = false;
	}

	/** Lays the columns from the left: each pair is a count of columns and a height, 0 a hole. */
	private static void lay(final int[] columns) throws Exception {
		final Vector platforms = (Vector) field("platforms").get(null);
		platforms.setSize(0);
		for (int i = 0; i < columns.length; i += 2) {
			for (int j = 0; j < columns[i]; ++j) {
				final Platform platform = new Platform();
				// A column of height h gets its top h times 30 px above the screen foot, so 7 on a
				// 640 px screen gives 430; mode 0 marks a hole.
				platform.set(columns[i + 1], columns[i + 1] == 0 ? 0 : 1, ScreenSize.height - columns[i + 1] * 30, 1);
				platforms.addElement(platform);
			}
		}
	}

	private int runUntilTheDialogOpens() throws Exception {
		int count = 0;
		while (((Integer) get("state")).intValue() == 1 && count < 300) {
			game.update(++count);
		}
		return count;
	}

	@Test
	public void runScrollsScoresAndPaints() throws Exception {
		frames(25);
		assertEquals(new Integer(5), get("score"));
		assertEquals("5m", get("scoreString").toString());
		game.paint(Image.createImage(360, 640).getGraphics());
	}

	@Test
	public void speedStepsEveryTwentyColumnsOnTheGround() throws Exception {
		set("speedupCounter", new Integer(19));
		frames(5);
		assertEquals(new Integer(8), get("runSpeed"));
		set("speedupCounter", new Integer(39));
		frames(4);
		assertEquals(new Integer(10), get("runSpeed"));
	}

	@Test
	public void tappedJumpLandsOnTheGround() throws Exception {
		final int groundY = Player.getY();
		game.pointerPressed(100, 300);
		game.pointerReleased(100);
		frames(3);
		assertTrue(Player.getY() < groundY);
		frames(30);
		assertEquals(1, Player.getState());
		assertEquals(groundY, Player.getY());
	}

	/**
	 * FIRE at the last frame before the player drops into a hole of 6 columns, with ground 30 px
	 * higher beyond it.
	 */
	private void jumpTheWidestHole() throws Exception {
		// Three columns 7 high, then a six-column hole of 180 px, then ground 8 high, 30 px above
		// the near side.
		lay(new int[] { 3, 7, 6, 0, 4, 8 });
		set("scrollOffset", new Integer(5));
		Input.fire = true;
		game.handleInput();
	}

	@Test
	public void fullJumpClearsTheWidestHoleAndPlayerLands() throws Exception {
		jumpTheWidestHole();
		// With the 5 frames after the release, the jump gets 44 frames, past the 42 that a full
		// jump lasts.
		frames(39);
		Input.fire = false;
		game.keyReleased();
		frames(5);
		assertEquals(new Integer(1), get("state"));
		assertEquals(1, Player.getState());
		// 240 px is the 8 columns of the far ground, so on a 640 px screen the player stands at
		// 371.
		assertEquals(ScreenSize.height - 240 - GameRes.playerHeight, Player.getY());
	}

	@Test
	public void shortJumpRunsIntoTheFarWall() throws Exception {
		jumpTheWidestHole();
		Input.fire = false;
		game.keyReleased();
		assertTrue(runUntilTheDialogOpens() < 40);
		assertEquals(4, Player.getState());
	}

	@Test
	public void enemyRunIntoSlowsAndOneComingDownOnIsStomped() throws Exception {
		final int[][] enemies = (int[][]) get("enemies");
		// The third value puts a 30 px enemy's bottom level with the player's feet in the player's
		// column, so the player runs into it.
		enemies[0] = new int[] { 3, 30, Player.getY() + GameRes.playerHeight - 30 };
		set("runSpeed", new Integer(10));
		set("speedIndex", new Integer(1));
		game.update(0);
		assertEquals(new Integer(8), get("runSpeed"));
		assertEquals(new Integer(0), get("stompCount"));
		// Placed 20 px below the player's top, the enemy is stomped: one count, the 1x text and
		// the bonus shown.
		enemies[0] = new int[] { 4, 30, Player.getY() + 20 };
		game.update(0);
		game.update(0);
		assertEquals(new Integer(1), get("stompCount"));
		assertEquals("1x", get("pointsText").toString());
		assertEquals(Boolean.TRUE, get("bonusShown"));
	}

	@Test
	public void touchingTheBossEndsTheRun() throws Exception {
		set("bossLeft", new Integer(30));
		set("bossColumns", new Integer(1));
		frames(2);
		assertEquals(new Integer(2), get("state"));
		Input.fire = true;
		game.handleInput();
		Input.fire = false;
		game.update(0);
		assertEquals(new Integer(1), get("state"));
	}

	@Test
	public void pauseResumesAndLeavesForTheMenu() throws Exception {
		press(false, true);
		assertEquals(new Integer(3), get("state"));
		frames(5);
		assertEquals(new Integer(0), get("score"));
		// This point lies inside the left label, from dialogX + 10 and from dialogY + 140 to +
		// 180, which resumes the run.
		game.pointerPressed(GameRes.dialogX + 20, GameRes.dialogY + GameRes.dialogHeight - 30);
		assertEquals(new Integer(1), get("state"));
		game.pointerPressed(ScreenSize.width - 10, ScreenSize.height - 10);
		assertEquals(new Integer(3), get("state"));
		press(true, false);
		assertEquals(new Integer(1), get("state"));
		press(false, true);
		// This point lies inside the right label, which spans dialogX + 190 to + 290; it leaves
		// for the menu and releases the run's sprites.
		game.pointerPressed(GameRes.dialogX + GameRes.dialogWidth - 20, GameRes.dialogY + GameRes.dialogHeight - 30);
		assertTrue(ScreenManager.current instanceof MenuScreen);
		assertTrue(GameRes.playerSprite == null);
		assertTrue(GameRes.menuImage != null);
	}

	@Test
	public void playerWhoDropsIntoAHoleCrashesAndTheDialogRestartsTheRun() throws Exception {
		runUntilTheDialogOpens();
		assertEquals(new Integer(2), get("state"));
		assertTrue(Player.getY() > ScreenSize.height);
		game.paint(Image.createImage(360, 640).getGraphics());
		final int topScore = ((Integer) get("topScore")).intValue();
		assertTrue(topScore >= ((Integer) get("finalScore")).intValue() && topScore > 0);
		press(false, true);
		assertEquals(new Integer(1), get("state"));
		assertEquals(new Integer(0), get("score"));
		assertEquals(1, Player.getState());
		assertEquals(ScreenSize.height - 210 - GameRes.playerHeight, Player.getY());
	}

	@Test
	public void playerJumpsAndDropsOnlyFromTheGround() {
		Player.setPosition(30, 100);
		// A power of 20 allows 10 rising frames, since the rise stops when twice the count reaches
		// 20.
		Player.setJumpPower(20);
		Player.jump();
		Player.update();
		assertEquals(94, Player.getY());
		Player.dropDown();
		assertEquals(2, Player.getState());
		for (int i = 0; i < 9; ++i) {
			Player.update();
		}
		assertTrue(Player.isFalling());
		Player.jump();
		assertTrue(Player.isFalling());
		// Crashed is state 4, which isFalling does not count, though the player still falls off
		// the screen.
		Player.crash();
		assertFalse(Player.isFalling());
		while (Player.getY() <= ScreenSize.height) {
			Player.update();
		}
		Player.jump();
		Player.dropDown();
		assertEquals(4, Player.getState());
		Player.setPosition(30, 100);
		assertEquals(1, Player.getState());
		Player.update();
		assertEquals(100, Player.getY());
	}

	@Test
	public void dialogButtonsAreHitInsideTheirLabels() {
		// The labels' top is dialogY + 140; each label is 100 by 40, its left and top edges
		// inclusive and its right and bottom edges exclusive.
		final int labelY = GameRes.dialogY + GameRes.dialogHeight - GameRes.labelHeight - 20;
		assertTrue(GameRes.isLeftButtonHit(GameRes.dialogX + 10, labelY));
		assertFalse(GameRes.isLeftButtonHit(GameRes.dialogX + 9, labelY));
		assertFalse(GameRes.isLeftButtonHit(GameRes.dialogX + 10, labelY + GameRes.labelHeight));
		// dialogWidth - 11 puts x at 99 into the right label, which starts at dialogX + 190; - 10
		// gives 100, just outside.
		assertTrue(GameRes.isRightButtonHit(GameRes.dialogX + GameRes.dialogWidth - 11, labelY + GameRes.labelHeight - 1));
		assertFalse(GameRes.isRightButtonHit(GameRes.dialogX + GameRes.dialogWidth - 10, labelY));
		assertFalse(GameRes.isLeftButtonHit(GameRes.dialogX + GameRes.dialogWidth - 11, labelY));
	}
}
