/*
 * Plain holder for a signed-in user's id, name, token, real-name status and birthday.
 */
package com.drareria.user;

public class User {

	public String uId;
	public String uName;
	public String uToken;
	public boolean isAuthenticated;
	public String birthday;
}
