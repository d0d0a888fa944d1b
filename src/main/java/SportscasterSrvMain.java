/*
 * Accepts TCP clients on port 5432, or on a single positive port given as argument, and hands each
 * socket to a new CommModule thread along with a ten-entry array of simulation constants. A
 * constructor opens the server socket and then fills that array from the static fields in a fixed
 * order. main builds the server and starts its accept loop on its own thread. Each accepted client
 * gets the next numeric ID.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SportscasterSrvMain extends Thread {
    private int SERVERPORT = 5432;
    private ServerSocket serverSocket;
    /**
     * ID for the next client; it starts at 1 and is stored as a double, so logs show 1.0, 2.0 and
     * so on.
     */
    private double counter;
    //parameters of the simulation
    public static float shootPrior = (float) 0.95;
    public static float shootDistanceReduction = (float) 0.17;
    public static float shootOpponentReduction = (float) 0.25;
    public static float passPrior = (float) 0.99;
    public static float passDistanceReduction = (float) 0.02;
    public static float passOpponentReduction = (float) 0.25;
    // the left and right baskets in case the server needs to change the configuration
    public static float basketLeftRow = 3;
    public static float basketLeftColumn = 1;
    public static float basketRightRow = 3;
    public static float basketRightColumn = 7;
    /**
     * Shared by every CommModule; the index order here (six probabilities, left row and column,
     * right row and column) must match what CommModule's constructor reads.
     */
    public static float constants[];

    public SportscasterSrvMain () { //default constructor
        try {
            this.counter = 1;
            System.out.print ("Creating SportsCaster Server Socket on port " + this.SERVERPORT + "... ");
            this.serverSocket = new ServerSocket(this.SERVERPORT);
            System.out.println ("OK");
        } catch (IOException e) {
            System.out.print ("Exception: Could not create socket");
            // Exits with status 1 if the port cannot be bound, so no server thread is ever
            // started.
            System.exit (1);	// startup error
        }
        constants = new float[10];
        constants[0] = shootPrior;
  			constants[1] = shootDistanceReduction;
  			constants[2] = shootOpponentReduction;
  			constants[3] = passPrior;
  			constants[4] = passDistanceReduction;
  			constants[5] = passOpponentReduction;
        constants[6] = basketLeftRow;
        constants[7] = basketLeftColumn;
        constants[8] = basketRightRow;
        constants[9] = basketRightColumn;
    }

    public SportscasterSrvMain (int port) { //constructor specifying the SERVERPORT
        try {
            this.counter = 1;
            this.SERVERPORT = port;
            System.out.print ("Creating SportsCaster Socket on port " + this.SERVERPORT + "... ");
            serverSocket = new ServerSocket(this.SERVERPORT);
            System.out.println ("OK");
        } catch (IOException e) {
            System.out.print ("Exception: Could not create socket");
            System.exit (1);	// startup error
        }
        constants = new float[10];
        constants[0] = shootPrior;
  			constants[1] = shootDistanceReduction;
  			constants[2] = shootOpponentReduction;
  			constants[3] = passPrior;
  			constants[4] = passDistanceReduction;
  			constants[5] = passOpponentReduction;
        constants[6] = basketLeftRow;
        constants[7] = basketLeftColumn;
        constants[8] = basketRightRow;
        constants[9] = basketRightColumn;

    }

    public static void main (String args[]) {
        SportscasterSrvMain Server;

        if (args.length > 1) {
            System.out.println ("Main: The SportsCaster server needs the following argument: [<port_number>]");
            System.exit (1);
        }

        // A non-numeric argument makes parseInt throw and ends main, while "0" or a negative value
        // falls back to port 5432.
        if (args.length == 1 && Integer.parseInt(args[0]) > 0) {
            Server = new SportscasterSrvMain(Integer.parseInt(args[0]));
        } else {
            Server = new SportscasterSrvMain();
        }
        Server.start();

    }

    public void run() {
        Socket clientSocket = null;

        // Nothing here sets serverSocket to null, so accepting continues until the process exits,
        // for example when a client sends OverAndOut.
        while (this.serverSocket != null) {
            System.out.println ("MainThread: Waiting for a client...");
            try {
                clientSocket = serverSocket.accept();
                System.out.println ("MainThread: Establishing new connection. Providing ID = " + this.counter);
                (new CommModule(clientSocket, this.counter, constants)).start();
                // Incremented only after a successful accept, so a failed accept does not use up
                // an ID.
                this.counter++;
            } catch (IOException e) {
                System.out.println ("MainThread Exception: Could not connect to client socket" + e.toString());
            }
        }
    }

}
