package General;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies the proxy user name and password from the preferences when a connection asks for
 * them; with no user name it supplies nothing.
 */
public class MyAuthenticator extends Authenticator
{
	String userName, password;

	public MyAuthenticator(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		if (userName == null || userName.length() == 0)
			return null;
		// A null password is sent as an empty character array, so only a missing user name makes
		// this decline the request.
		return new PasswordAuthentication(userName, password == null ? new char[0] : password.toCharArray());
	}
}
