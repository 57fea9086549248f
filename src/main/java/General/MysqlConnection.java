/*
 * Opens one shared JDBC connection to a MySQL database on port 3306 and keeps it in a static
 * field, so later calls reuse it while it stays open.
 */
package General;

import Common.Constants;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JOptionPane;

// Establish a connection to mysql database
public class MysqlConnection
{
	static Connection conn=null;
	
	static boolean OpenConnection(String address,String serverName,String userName,String pwd)
	{
		try
		{
			if(conn!=null && !conn.isClosed())
				return true;
			String url=String.format("jdbc:mysql://%s:3306/%s" ,address,serverName);
			Class.forName("com.mysql.jdbc.Driver").newInstance();
	    	DriverManager.setLoginTimeout(Constants.timeOut);
			conn=DriverManager.getConnection(url,userName,pwd);
			return true;
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null,"Failed to connect to Mysql Server"+"<br>");
			// Clearing the field makes the next call try a fresh connection.
			conn=null;
			return false;
		}
	}
	
}
