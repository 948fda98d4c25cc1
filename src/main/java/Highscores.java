import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The best five names and scores, best first, kept as one record of the record store
 * "highscores": the count, then each name and score.
 */
public final class Highscores
{
	/**
	 * The first record added to an empty store gets ID 1, which both reading and writing use.
	 */
	private static final int SIZE = 5;
	private String[] names = new String[SIZE];
	private int[] scores = new int[SIZE];
	private int count = 0;
	private int submittedScore = 0;

	Highscores() {
		try {
			final RecordStore store = RecordStore.openRecordStore("highscores", true);
			if (store.getNumRecords() > 0) {
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				count = in.readInt();
				for (int i = 0; i < count; ++i) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (final Exception e) {
			// On any failure the table starts with whatever was read, and the game goes on.
			System.out.println("cannot read the high scores: " + e);
		}
	}

	/**
	 * The table has room, or the score beats its lowest.
	 */
	final boolean isHighScore(final int score) {
		// A full table refuses a tie with the fifth score: against a lowest 10, 10 is refused and
		// 11 taken.
		return count < SIZE || score > scores[SIZE - 1];
	}

	/**
	 * Holds the score that the name entry then stores with the typed name.
	 */
	final void submit(final int score) {
		submittedScore = score;
	}

	/**
	 * Puts the name with the submitted score in its place, drops the sixth and stores the table.
	 */
	final void store(final String name) {
		// With room the new entry starts in the first free slot; when full, it overwrites fifth
		// place.
		int i = count < SIZE ? count++ : SIZE - 1;
		// Strict < keeps an equal score below the older ones. Example: 45 into 50, 40, 30, 20, 10
		// shifts 40, 30, 20 down and lands at index 1; 10 is gone.
		while (i > 0 && scores[i - 1] < submittedScore) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
			--i;
		}
		names[i] = name;
		scores[i] = submittedScore;
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(count);
			for (i = 0; i < count; ++i) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			final byte[] data = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore("highscores", true);
			// The first write adds the record; later ones replace it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (final Exception e) {
			System.out.println("cannot store the high scores: " + e);
		}
	}

	/**
	 * The table, a line for each name and score, best first.
	 */
	public final String toString() {
		final StringBuffer table = new StringBuffer();
		for (int i = 0; i < count; ++i) {
			table.append(i + 1).append(". ").append(names[i]).append("  ").append(scores[i]).append('\n');
		}
		return table.toString();
	}
}
