/*
 * Opens an FTP session to the default server at construction, logging in and switching to binary
 * transfers; result becomes true only if every step succeeds.
 */
package FileUtilities;

import Common.LMessage;
import Common.Utilities;

import org.apache.commons.net.ftp.FTPClient;

public class Get extends FTPClient{
  public boolean result = false;
  public Get() {
    try{
      connect(Utilities.DefaultServerName());
      login(Utilities.DefaultServerUsername(), Utilities.DefaultServerPWD());
      setKeepAlive(true);
      setFileType(2); // binary
      result = true;
    }
    catch(Exception e){
      LMessage.ExceptionError(e, true);
    }
  }
}
