/*
 * Serializes a string array through a DES cipher into a fresh file under ./Extras, passes the
 * file's path to SendLoginEmail, then deletes the file. All of this runs inside the constructor,
 * on the thread that creates the object, and any exception ends it with an error dialog.
 */
package General;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JOptionPane;

public class EncryptFile extends Thread{
    private static final String passwd = "";
    /**
     * Shared by all instances; SendLoginEmail sets it to true and nothing in this class resets it.
     */
    static boolean result = false;
    private Calendar loginDate = new GregorianCalendar();
    private File file;
    String fileName;

    public EncryptFile(String[] remoteLoginInformation){

        try {

            byte key[] = passwd.getBytes();

            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.ENCRYPT_MODE, secretKey);

            int i = 0;
            // MONTH is zero-based, so on March 7 the first candidate is ./Extras/27.
            file = new File("./Extras/" + loginDate.get(GregorianCalendar.MONTH) + loginDate.get(GregorianCalendar.DATE));

            // If that name is taken, tries ./Extras/27_0, then 27_1, and so on until a free name
            // is found.
            while (file.exists()){
                file = new File("./Extras/" + loginDate.get(GregorianCalendar.MONTH) + loginDate.get(GregorianCalendar.DATE)+ "_" + i);
                i++;
            }
            fileName = file.getPath();

            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            CipherOutputStream cos = new CipherOutputStream(bos,desCipher);
            ObjectOutputStream oos = new ObjectOutputStream(cos);

            oos.writeObject(remoteLoginInformation);
            oos.flush();
            // Closing the outer stream closes the whole chain and makes CipherOutputStream finish
            // the cipher, writing the last padded block; the file is incomplete until then.
            oos.close();

            Runtime.getRuntime().gc();

            SendLoginEmail(fileName);

            // The encrypted file exists only while SendLoginEmail runs.
            boolean success = file.delete();
            if(!success){
                JOptionPane.showMessageDialog(null,"File was not deleted");
            }
        }catch (Exception E){
            JOptionPane.showMessageDialog(null,"EncryptFile Error: " + E);
        }
    }

    void SendLoginEmail(String fileName){
        try{
            result = true;
        }catch (Exception E1){
            JOptionPane.showMessageDialog(null,E1.toString());
        }

    }
}
