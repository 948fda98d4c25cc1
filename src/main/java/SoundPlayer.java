import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays music through the phone's media API. A media failure, such as no sound device, is
 * printed and never stops the game.
 */
public final class SoundPlayer
{
	private Player player;
	/**
	 * False until setActive(true), so play does nothing before that.
	 */
	private boolean active;

	/**
	 * Plays a .wav or .mid resource; a loop count of -1 plays it for ever.
	 */
	final void play(final String resource, final int loopCount) {
		// Stopping first means only one media Player is open at a time.
		stop();
		if (!active) {
			return;
		}
		try {
			// Any resource not ending in .wav is given to the player as MIDI.
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), resource.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
			player.setLoopCount(loopCount);
			player.start();
		}
		catch (final Exception e) {
			System.out.println("no music: " + e);
		}
	}

	final void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * An inactive player stops and plays nothing.
	 */
	final void setActive(final boolean on) {
		active = on;
		if (!on) {
			stop();
		}
	}
}
