/*
 * Holds public static boolean flags, all false by default; isENHU_VERSION is true only when all
 * five are false, and isEN only while isDEHU_VERSION is false.
 */
package hu.lanroto.prgutil;

public class AppConstants {

	public static boolean isWORDZIEGO = false;

	public static boolean isENRU_VERSION = false;

	public static boolean isENDE_VERSION = false;

	public static boolean isENSK_VERSION = false;

	public static boolean isDEHU_VERSION = false;

	public static boolean isENHU_VERSION() {
		return !isWORDZIEGO && !isENRU_VERSION && !isENDE_VERSION && !isENSK_VERSION && !isDEHU_VERSION;
	}

	public static boolean isEN() {
		return !isDEHU_VERSION;
	}
}
