// FtpStandIn: a local stand-in for the vendor's update server (FTP). Not the vendor's server.
// The program's FileUtilities.Get connects with an emptied server name, which commons-net
// resolves to this machine's loopback address on port 21, and logs in with an empty user and
// password. This serves one folder read-only on 127.0.0.1 with only the commands that code
// sends: USER, PASS (any login), SYST, TYPE, PORT (active mode, the commons-net default) and
// LIST (Unix "ls -l" lines, as commons-net's UnixFTPEntryParser reads them), plus QUIT.
// Run: java stubs/FtpStandIn.java <root-folder> [port]   (port 21 needs root)

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.*;

public class FtpStandIn {
    static Path root;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java FtpStandIn.java <root-folder> [port]");
            System.exit(2);
        }
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 21;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("FtpStandIn serving " + root + " on 127.0.0.1:" + server.getLocalPort());
        for (;;) {
            Socket s = server.accept();
            Thread t = new Thread(() -> Session(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static void Session(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            InetSocketAddress data = null;
            boolean loggedIn = false;
            Reply(out, "220 FtpStandIn (local stand-in, not the vendor's server) ready");
            String line;
            while ((line = in.readLine()) != null) {
                int sp = line.indexOf(' ');
                String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.ROOT);
                String arg = sp < 0 ? "" : line.substring(sp + 1);
                System.out.println("<- " + (cmd.equals("PASS") ? "PASS ****" : line));
                switch (cmd) {
                    case "USER": Reply(out, "331 Any password will do"); break;
                    // Any user name and password log in here, whereas a server that checks
                    // accounts answers 530 to a wrong one.
                    case "PASS": loggedIn = true; Reply(out, "230 Logged in"); break;
                    case "SYST": Reply(out, "215 UNIX Type: L8"); break;
                    case "QUIT": Reply(out, "221 Bye"); return;
                    case "TYPE":
                        if (!loggedIn) Reply(out, "530 Not logged in");
                        else Reply(out, "200 Type set to " + arg);
                        break;
                    case "PORT":
                        if (!loggedIn) { Reply(out, "530 Not logged in"); break; }
                        data = ParsePort(arg);
                        if (data == null) Reply(out, "501 Only a loopback PORT address is taken");
                        else Reply(out, "200 PORT command successful");
                        break;
                    case "LIST":
                        if (!loggedIn) { Reply(out, "530 Not logged in"); break; }
                        if (data == null) { Reply(out, "425 Use PORT first"); break; }
                        List(out, arg, data);
                        data = null;
                        break;
                    // Every other command, RETR, STOR and NOOP among them, gets 502 here, whereas
                    // a standard FTP server carries those out.
                    default: Reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            System.out.println("session ended: " + e);
        }
    }

    static void Reply(Writer out, String text) throws IOException {
        out.write(text + "\r\n");
        out.flush();
    }

    // "h1,h2,h3,h4,p1,p2"; only an address on this machine's loopback is accepted
    static InetSocketAddress ParsePort(String arg) {
        try {
            String[] p = arg.trim().split(",");
            InetAddress a = InetAddress.getByName(p[0] + "." + p[1] + "." + p[2] + "." + p[3]);
            if (!a.isLoopbackAddress()) return null;
            return new InetSocketAddress(a, Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
        } catch (Exception e) {
            return null;
        }
    }

    // A remote path ("/public_html/...", or relative to "/") mapped inside the root; null outside it
    static Path Resolve(String remote) {
        Path p = root.resolve(remote.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    static void List(Writer out, String arg, InetSocketAddress data) throws IOException {
        // Options such as "-a" are not sent by the program; the whole argument is the path
        Path dir = Resolve(arg.isEmpty() ? "/" : arg);
        if (dir == null || !Files.exists(dir)) {
            Reply(out, "550 No such file or directory");
            return;
        }
        List<Path> entries = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                for (Path p : ds) if (!p.getFileName().toString().startsWith(".")) entries.add(p);
            }
            entries.sort(null);
        } else entries.add(dir);
        Reply(out, "150 Opening ASCII mode data connection for file list");
        try (Socket ds = new Socket()) {
            ds.connect(data, 10000);
            Writer w = new OutputStreamWriter(ds.getOutputStream(), StandardCharsets.UTF_8);
            for (Path p : entries) w.write(LsLine(p) + "\r\n");
            w.flush();
        } catch (IOException e) {
            Reply(out, "425 Can't open data connection");
            return;
        }
        Reply(out, "226 Transfer complete");
    }

    // One "ls -l" line: recent dates as "MMM dd HH:mm", older or future ones as "MMM dd  yyyy"
    static String LsLine(Path p) throws IOException {
        boolean isDir = Files.isDirectory(p);
        StringBuilder mode = new StringBuilder(isDir ? "d" : "-");
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(p);
        String rwx = "rwxrwxrwx";
        PosixFilePermission[] order = {
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
            PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};
        for (int i = 0; i < 9; i++) mode.append(perms.contains(order[i]) ? rwx.charAt(i) : '-');
        long modified = Files.getLastModifiedTime(p).toMillis();
        long age = System.currentTimeMillis() - modified;
        boolean recent = age >= 0 && age < 180L * 24 * 3600 * 1000;
        String date = new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(new Date(modified));
        long size = isDir ? 4096 : Files.size(p);
        return String.format("%s 1 ftp ftp %12d %s %s", mode, size, date, p.getFileName());
    }
}
