/*
 * Checks the five-entry table's admission rule, its best-first insertion and its round trip
 * through the emulator's record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The high-score table's rules, in the emulator's record store.
 */
public class HighscoresTest
{
	@BeforeClass
	public static void setUpDevice() {
		Headless.main(new String[] { "--resizableDevice", "360", "640" });
	}

	@Before
	public void emptyTheStore() throws Exception {
		// listRecordStores gives null when there is no store at all, and deleting a missing store
		// would throw.
		if (RecordStore.listRecordStores() != null) {
			RecordStore.deleteRecordStore("highscores");
		}
	}

	private static void add(final Highscores table, final String name, final int score) {
		// store files the score last given to submit, so the two calls must come in this order.
		table.submit(score);
		table.store(name);
	}

	@Test
	public void tableWithRoomTakesAnyScore() {
		final Highscores table = new Highscores();
		assertTrue(table.isHighScore(0));
		add(table, "A", 0);
		assertEquals("1. A  0\n", table.toString());
	}

	@Test
	public void fullTableKeepsTheBestFiveBestFirstAndTakesOnlyABetterScore() {
		final Highscores table = new Highscores();
		add(table, "C", 30);
		add(table, "A", 50);
		add(table, "E", 10);
		add(table, "B", 40);
		add(table, "D", 20);
		// The full table's lowest is 10; a tie is refused, since only a higher score gets in.
		assertFalse(table.isHighScore(10));
		assertTrue(table.isHighScore(11));
		// F takes the last slot and moves up past D, C and B, which pushes E out.
		add(table, "F", 45);
		assertEquals("1. A  50\n2. F  45\n3. B  40\n4. C  30\n5. D  20\n", table.toString());
	}

	@Test
	public void tableIsReadBackFromTheRecordStore() {
		add(new Highscores(), "ANN", 120);
		add(new Highscores(), "BOB", 300);
		assertEquals("1. BOB  300\n2. ANN  120\n", new Highscores().toString());
	}
}
