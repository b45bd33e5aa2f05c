package fendebex.framework.enumtype;

/**
 * Result codes a user plugin hands to its action listener.
 */
public enum UserActionResultCode {
	kLoginSuccess,
	/**
	 * The channel signed the user in by itself (e.g. after an account bind); the info map carries
	 * "UID" and "TOKEN".
	 */
	kLoginNoNeed,
}
