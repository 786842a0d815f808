/**
 * Holds the globally available Application instance.
 */
public final class AppHolder {
	/**
	 * Application reference.
	 */
	public static Application app;
}
