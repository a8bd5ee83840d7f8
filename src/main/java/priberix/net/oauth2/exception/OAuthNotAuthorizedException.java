package priberix.net.oauth2.exception;

/**
 * The service provider refused the request: the credentials or the token are not (or no longer)
 * valid.
 */
public class OAuthNotAuthorizedException extends OAuthException {

	public OAuthNotAuthorizedException(String message) {
		super(message);
	}
}
