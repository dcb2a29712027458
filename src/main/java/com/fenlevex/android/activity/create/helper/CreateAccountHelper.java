/*
 * Checks usernames against a rule of 2 to 20 ASCII letters, digits or underscores, and can strip
 * every other character from a name and cut the result to 20 characters.
 */
package com.fenlevex.android.activity.create.helper;

import java.util.regex.Pattern;

public class CreateAccountHelper {
	private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{2,20}$");
	private static final Pattern USERNAME_INVALID_PATTERN = Pattern.compile("[^A-Za-z0-9_]+");

	public static boolean isUsernameValid(final String username) {
		return USERNAME_PATTERN.matcher(username).matches();
	}

	public static String filterInvalidUserNameCharacters(final String userName) {
		// Stripping can leave fewer than two characters, so "a!" becomes "a", which
		// isUsernameValid would still reject.
		final String fixedUserName = USERNAME_INVALID_PATTERN.matcher(userName).replaceAll("");
		if (fixedUserName.length() > 20) {
			return fixedUserName.substring(0, 20);
		}
		return fixedUserName;
	}
}
