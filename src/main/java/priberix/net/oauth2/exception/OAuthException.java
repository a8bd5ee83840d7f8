package priberix.net.oauth2.exception;

import java.io.IOException;

/**
 * Base class for all exception related to OAuth 2.0.
 *
 */
public abstract class OAuthException extends IOException {
	/**
	 * Extends IOException so OAuth failures can be caught together with other I/O errors.
	 */
	public OAuthException(String message) {
		super(message);
	}

	public OAuthException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public OAuthException(Throwable throwable) {
		super(throwable);
	}
}
