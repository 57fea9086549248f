// RegisterStandIn: a local stand-in for the vendor's registration server. Not the vendor's server.
// It refuses every registration: a registration activates the program after an expired trial (VJ
// stores "pa" and logs in as the new company), so this is a licence server's stand-in, which always
// refuses. General.TrialRegister opens an SSL socket to the server address it is given
// (Global.serverAddress, never set, so this machine) on port 26674, trusting the certificates in the
// working folder's ./Extras/certificates/ccsikey. On each connection it sends, over object streams,
// the initiate array and one String[] request, and reads one String[] reply:
//   {"11", x, query}    ->  {first value of the first row, x}   (the company check)
//   {"11", statement}   ->  {"0"}: no rows changed, the statement is not run (the writes)
// The query runs on the local estimatordb the way the program connects to it (anonymous local
// user), so MySQL Connector/J goes on the class path. Its own self-signed key is made once with keytool in
// the temporary folder; each start writes the trust store the program reads (that key's certificate,
// the password TrialRegister names) into the given working folder, then listens on 127.0.0.1 (with
// the port taken, it ends there: the trust store is written for the stand-in already running).
// Run: java -cp mysql-connector-java-5.1.49.jar stubs/RegisterStandIn.java <working-folder> [port]

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.sql.*;
import java.util.*;
import javax.net.ssl.*;

public class RegisterStandIn {
    static final char[] KEY_PASSWORD = "standin".toCharArray();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -cp <connector-j jar> RegisterStandIn.java <working-folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 26674;
        File key = new File(System.getProperty("java.io.tmpdir"), "RegisterStandIn.p12");
        File cert = new File(System.getProperty("java.io.tmpdir"), "RegisterStandIn.cer");
        File trust = new File(args[0], "Extras/certificates/ccsikey");
        if (!key.isFile())
            KeyTool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=RegisterStandIn", "-validity", "3650",
                    "-keystore", key.getPath(), "-storepass", new String(KEY_PASSWORD));
        KeyTool("-exportcert", "-alias", "standin", "-file", cert.getPath(), "-keystore", key.getPath(), "-storepass", new String(KEY_PASSWORD));
        trust.getParentFile().mkdirs();
        trust.delete();
        KeyTool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trust.getPath(), "-storepass", "TRUSTSTORE_PASSWORD");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(key, KEY_PASSWORD), KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        ServerSocket server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("RegisterStandIn on 127.0.0.1:" + port + ", trust store " + trust.getAbsolutePath());
        for (;;)
            Session(server.accept());       // one request a connection, answered in turn
    }

    static void Session(Socket s) {
        try (s) {
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
            ois.readObject();       // initiate
            String[] request = (String[]) ois.readObject();
            System.out.println("<- " + request[request.length - 1]);
            String[] reply;
            if (request.length == 3)
                try (Connection db = DriverManager.getConnection("jdbc:mysql://:3306/estimatordb", "", "")) {
                    ResultSet rs = db.createStatement().executeQuery(request[2]);
                    reply = new String[] {rs.next() ? rs.getString(1) : null, request[1]};
                }
            else
                reply = new String[] {"0"};     // every registration refused
            oos.writeObject(reply);
            oos.flush();
        } catch (Exception e) {
            System.out.println("session ended: " + e);
        }
    }

    static void KeyTool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
            throw new IOException("keytool failed: " + String.join(" ", cmd));
    }
}
