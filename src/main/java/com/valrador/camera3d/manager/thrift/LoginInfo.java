/*
 * Holds the stored login state: user ID, token, project ID and client ID. userId reads 0 and the
 * strings read null until set.
 */
package com.valrador.camera3d.manager.thrift;

public class LoginInfo {

	private int userId;

	private String token;

	private String superProjectId;

	private String clientId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSuperProjectId() {
		return superProjectId;
	}

	public void setSuperProjectId(String superProjectId) {
		this.superProjectId = superProjectId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
