/**
 * Both methods print their text as one line on standard output.
 */
public final class DebugLog
{
	static void enter(final String text) {
		System.out.println(text);
	}

	static void exit(final String text) {
		System.out.println(text);
	}
}
