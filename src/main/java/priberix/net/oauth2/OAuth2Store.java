/*
 * Contract for keeping OAuth 2.0 token state: access token, refresh token, token lifetime and user
 * id, each with a setter and a getter.
 */
package priberix.net.oauth2;

public interface OAuth2Store {
	public void setRefreshToken(String refreshToken);
	
	public String getRefreshToken();
	
	public void setToken(String token);
	
	public String getToken();
	
	public void setTokenExpiresIn(int tokenExpiresIn);
	
	public int getTokenExpiresIn();
	
	public void setUserId(int userId);
	
	public int getUserId();
}
