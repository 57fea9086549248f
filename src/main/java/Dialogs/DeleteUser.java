/*
 * Asks DBaseAccess to delete a user under the global account and contract type, sets result false
 * only when it returns 0, then closes the connection.
 */
package Dialogs;

import General.DBaseAccess;
import General.Global;
import General.VJClient;

import javax.swing.JFrame;

public class DeleteUser
{
	public boolean result = true;
	
	public DeleteUser(JFrame fr, String user)
	{
    String message = "";
    DBaseAccess db = Global.db;
    switch (DBaseAccess.DeleteUser(VJClient.rOpenConnection(),fr, Global.accountNumber, user, Global.contractType))
  {
    case 0:
    	result = false;
    	break;
    case 1:
        break;
  }
    VJClient.rCloseConnection();
		
	}
}
