package priberix.net.oauth2.exception;

/**
 * Indicates faulty behaviour or changes in the service provider.
 *
 */
public class OAuthExpectationFailedException extends OAuthException {
	/**
	 * Thrown when a success reply carries no access_token.
	 */
	public OAuthExpectationFailedException(String message) {
		super(message);
	}
}
