/**
 * The keys that the screens read in handleInput.
 */
public final class Input
{
	/**
	 * Set by MainCanvas on the event thread and read in handleInput.
	 */
	static boolean fire;
	static boolean leftSoft;
	static boolean rightSoft;
}
