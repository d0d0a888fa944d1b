/*
 * Runs SportscasterSrvMain end to end. One server, started in-process by main on a free port,
 * serves most tests; each test opens a loopback socket and swaps writeUTF/readUTF messages built
 * by move. The last test launches a separate JVM with the same classpath to see it shut down on
 * OverAndOut, and to see the usage error and exit code for a wrong argument count. Because the
 * tests share the in-process server, a client that ends with Over must not stop it.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;

// Plays the game client over loopback against the server as main starts it.
public class SportscasterSrvMainTest {
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is found free and then released before main binds it, so another process could
        // take it in between.
        port = freePort();
        // The tests rely on main returning while the server keeps running; connect covers the time
        // before it listens.
        SportscasterSrvMain.main(new String[] {"" + port});
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system choose an unused port, and closing the socket frees
        // that number for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // shooter/passer at (r1,c1), a teammate at (r2,c2), defender 44 at guard ("row,col"), the others away
    static String move(String action, int r1, int c1, int r2, int c2, String guard) {
        return "<A><" + action + "><11," + r1 + "," + c1 + "><22," + r2 + "," + c2 + "><33,1,4>"
                + "<B><44," + guard + "><55,5,5><66,5,6>";
    }

    static Socket connect(int port) throws Exception {
        // Retries a refused connection every 100 ms and rethrows on the 101st failure, about 10
        // seconds, to cover the server's startup.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    static String send(Socket s, String message) throws Exception {
        // Each call sends exactly one message and then blocks for exactly one reply.
        new DataOutputStream(s.getOutputStream()).writeUTF(message);
        return new DataInputStream(s.getInputStream()).readUTF();
    }

    // a shot from the far basket has probability 0: the rebound shows which basket was aimed at
    @Test
    public void shotsAimAtTheirOwnBasket() throws Exception {
        try (Socket s = connect(port)) {
            // Teammate 22 stands on the aimed basket's cell, (3,1) for shootLeft and (3,7) for
            // shootRight, while the guard is away at (5,4), so 22 taking the rebound shows the
            // shooter aimed at that cell.
            assertEquals("<nogood><22>", send(s, move("shootLeft", 3, 7, 3, 1, "5,4")));
            assertEquals("<nogood><22>", send(s, move("shootRight", 3, 1, 3, 7, "5,4")));
        }
    }

    @Test
    public void passAndUnknownActionAreAnswered() throws Exception {
        try (Socket s = connect(port)) {
            String reply = send(s, move("pass", 3, 3, 3, 5, "3,3"));
            // The pass outcome is random; on failure, defender 44, who shares the passer's cell
            // (3,3), steals.
            assertTrue(reply, reply.equals("<good><22>") || reply.equals("<nogood><44>"));
            // The same connection answers a second message, so one client may send many moves.
            assertEquals("<unknownAction>", send(s, move("dunk", 3, 3, 3, 5, "3,3")));
        }
    }

    @Test
    public void overEndsOneClientAndTheServerGoesOn() throws Exception {
        try (Socket first = connect(port)) {
            new DataOutputStream(first.getOutputStream()).writeUTF("Over");
            // read returning -1 means the server closed this connection after Over.
            assertEquals(-1, first.getInputStream().read());
        }
        try (Socket next = connect(port)) {
            // A new client is still served, so Over ends only its own session.
            assertEquals("<unknownAction>", send(next, move("dunk", 3, 3, 3, 5, "3,3")));
        }
    }

    static Process java(File out, String... args) throws Exception {
        // Four fixed slots hold the running JVM's java binary, -cp, this test's classpath and the
        // main class; args follow them.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "SportscasterSrvMain";
        System.arraycopy(args, 0, command, 4, args.length);
        // Output and errors go to one file, and redirectOutput(File) truncates it, so each
        // launch's log starts empty.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
    }

    @Test
    public void mainStartsAndOverAndOutShutsItDown() throws Exception {
        File out = File.createTempFile("server", ".log");
        out.deleteOnExit();
        int childPort = freePort();
        Process server = java(out, "" + childPort);
        try (Socket s = connect(childPort)) {
            assertEquals("<unknownAction>", send(s, move("dunk", 3, 3, 3, 5, "3,3")));
            new DataOutputStream(s.getOutputStream()).writeUTF("OverAndOut");
            // The child must exit within 20 seconds of OverAndOut; destroyForcibly in finally
            // stops it if it did not.
            assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        } finally {
            server.destroyForcibly();
        }
        assertTrue(Files.readString(out.toPath()).contains("MainThread: Shutting down..."));

        // Two arguments instead of one must print the usage line and exit with status 1.
        Process usage = java(out, "1", "2");
        assertTrue(usage.waitFor(20, TimeUnit.SECONDS));
        assertEquals(1, usage.exitValue());
        assertTrue(Files.readString(out.toPath()).contains("needs the following argument: [<port_number>]"));
    }
}
