/*
 * Base token holder for a share target: a token counts as available while accessToken is non-null,
 * and getParameter looks up name=value entries in responseStr. The base updateTokens does nothing.
 */
package com.talderex.share;

public class ShareToken{
	protected long expireTime = 0;
	protected String[] responseStr;

	protected String name;
	protected String accessToken;

	public void removeToken() {
		// expireTime is left as it was; only the name and token are cleared.
		name = null;
		accessToken = null;
	}
	public boolean isAvailable() {
		return accessToken != null;
	}
	
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAccessToken() {
		return this.accessToken;
	}
	
	public void setAccessToken(String token) {
		this.accessToken = token;
	}
	
	/**
	 * @param time time from now until expired, in milliseconds
	 */
	public void updateExpireTime(long time) {
		// A value of 3600000 sets the expiry one hour after the current clock time.
		this.expireTime = System.currentTimeMillis()+time;
	}
	public void updateTokens(String response) throws Exception{};
	protected String getParameter(String parameter) {
		String val = null;
		// The first entry that starts with "name=" wins; its value is the text between the first
		// and second "=", trimmed, so "uid= 42 " gives "42", and null is returned when no entry
		// matches.
		for (String rs : responseStr) {
			if (rs.startsWith(parameter+"=")){
				String[] tmp = rs.split("=");
				val = tmp[1].trim();
				break;
			}
		}
		return val;
	};
}
