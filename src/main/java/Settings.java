/**
 * One global switch, on at start; RunTest turns it off.
 */
public final class Settings
{
	static boolean soundOn = true;
}
