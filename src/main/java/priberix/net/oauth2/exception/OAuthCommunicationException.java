/*
 * Exception for failed exchanges with the service provider. One constructor wraps a cause and
 * prefixes its message; the other keeps the raw response body, which otherwise stays null.
 */
package priberix.net.oauth2.exception;

/**
 * Indicates communication errors with the service provider.
 */
public class OAuthCommunicationException extends OAuthException {
	private String responseBody;
	
	public OAuthCommunicationException(Exception e) {
		super("Communication with the service provider failed: "
				+ e.getLocalizedMessage(), e);
	}

	public OAuthCommunicationException(String message, String responseBody) {
		super(message);
		this.responseBody = responseBody;
	}
	
	public String getResponseBody() {
		return responseBody;
	}
}
