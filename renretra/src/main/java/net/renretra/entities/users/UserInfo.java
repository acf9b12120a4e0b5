/*
 * Account record with names, email, activation state, tokens and linked ids. IsActivated and
 * FBUserId are wrappers and stay null when absent.
 */
package net.renretra.entities.users;

public class UserInfo {

    public int UserId;
    public String FullName;
    public String FirstName;
    public String LastName;
    public Boolean IsActivated;
    public String ActivationKey;
    public String Email;
    public String Username;    
    public String FBAccessToken;
    public Long FBUserId;
	public String AccessToken;
}
