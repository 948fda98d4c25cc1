import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

/**
 * The program as the host starts it, with its frame loop running, played through the canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	@BeforeClass
	public static void startGame() throws Exception {
		// The system class loader lets the test read the very static fields that the running
		// MIDlet sets.
		Headless.main(new String[] { "--resizableDevice", "360", "640", "--appclassloader", "system", "Game" });
	}

	private static void waitFor(final Class type, final Object displayed) throws Exception {
		// Polls every 50 ms for about 10 seconds at most, then asserts both conditions so that a
		// timeout fails on the one left unmet.
		for (int i = 0; i < 200 && !(type.isInstance(ScreenManager.current) && Game.display.getCurrent() == displayed); ++i) {
			Thread.sleep(50);
		}
		assertTrue(type.isInstance(ScreenManager.current));
		assertEquals(displayed, Game.display.getCurrent());
	}

	private static void press(final int keyCode) {
		// For a soft key keyPressed already runs handleInput, so an instant release still reaches
		// the screen.
		Game.canvas.keyPressed(keyCode);
		Game.canvas.keyReleased(keyCode);
	}

	@Test
	public void test1StartShowsTheMenuAndFireStartsARun() throws Exception {
		waitFor(MenuScreen.class, Game.canvas);
		assertEquals(640, ScreenSize.height);
		// FIRE stays set while the key is held, so the frame loop's handleInput sees it.
		Game.canvas.keyPressed(Game.canvas.getKeyCode(Canvas.FIRE));
		waitFor(GameScreen.class, Game.canvas);
		// Releasing clears FIRE so that later tests don't start with it held.
		Game.canvas.keyReleased(Game.canvas.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void test2MusicPlaysFromTheStartOfTheRun() throws Exception {
		final Field field = SoundPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		for (int i = 0; i < 100 && field.get(Game.soundPlayer) == null; ++i) {
			Thread.sleep(50);
		}
		final Player player = (Player) field.get(Game.soundPlayer);
		assertEquals(Player.STARTED, player.getState());
	}

	@Test
	public void test3BestScoreIsStoredWithTheTypedName() throws Exception {
		// the player runs into the first hole; F1 on the game-over dialog leaves for the menu
		for (int i = 0; i < 100 && Game.display.getCurrent() != Game.nameEntry; ++i) {
			press(-6);
			Thread.sleep(100);
		}
		waitFor(MenuScreen.class, Game.nameEntry);
		Game.nameEntry.setString("ANN");
		// NameEntry ignores which command fired, so a null command acts as OK.
		Game.nameEntry.commandAction(null, Game.nameEntry);
		// A new Highscores reads the record store, so this checks the stored record, not the table
		// in memory.
		assertTrue(new Highscores().toString().startsWith("1. ANN  "));
		for (int i = 0; i < 40 && !(Game.display.getCurrent() instanceof Alert); ++i) {
			Thread.sleep(50);
		}
		assertTrue(((Alert) Game.display.getCurrent()).getString().startsWith("1. ANN  "));
	}
}
