package General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.Test;

/** Chat's receiving side on port 22000, with its window open: a file sent is kept in ./Documents. */
public class ChatClientTest {
    @Test
    public void FileIsKeptInDocumentsAfterABadMessage() throws Exception {
        ChatClient.openFlag = true;
        ChatClient.textIn = new JTextArea();
        ChatClient.CreateReceiveThread();
        Send("a message without its type");
        for (int i = 0; i < 10 && ChatClient.textIn.getText().isEmpty(); i++, Thread.sleep(500))
            Send(1, "../../received.txt", "plan".getBytes());   // again if it met the last port closing
        assertTrue(ChatClient.textIn.getText().startsWith("\nFile received: Documents/received.txt"));
        assertEquals("plan", new String(Files.readAllBytes(new File("Documents/received.txt").toPath())));
        assertFalse(new File("Documents/../../received.txt").delete());
    }

    /** One message as a peer sends it, once the port listens again. */
    static void Send(Object... parts) throws Exception {
        for (int i = 0; ; i++, Thread.sleep(100))
            try (Socket sock = new Socket("127.0.0.1", 22000); ObjectOutputStream out = new ObjectOutputStream(sock.getOutputStream())) {
                for (Object part : parts)
                    out.writeObject(part);
                return;
            } catch (java.io.IOException e) {
                if (i == 50)
                    throw e;
            }
    }
}
