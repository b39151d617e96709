package com.dranotia.google.userinfo;

/**
 * A mock class that allows the user information returned from 
 * method calls to be controlled.
 *
 */
public class UserInfoMock implements UserInfoService {
	
	/** The result to return from the mock calls */
	private Object userInfo;

	/**
	 * Sets the response
	 * 
	 * @param userInfo
	 *            The new user information
	 */
	public void setUserInfo(Object userInfo) {
		// This value is returned as-is by every later getUserInfo call.
		this.userInfo = userInfo;
	}
	
	@Override
	public Object getUserInfo() {
		// Returns null until setUserInfo is first called.
		return userInfo;
	}
}
