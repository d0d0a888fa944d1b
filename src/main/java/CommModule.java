import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.ThreadLocalRandom;

public class CommModule extends Thread {
    private Socket	clientSocket;
    private double processID;
    private BufferedInputStream bis = null;
    private DataInputStream dis = null;
    private BufferedOutputStream bos;
    private DataOutputStream dos = null;
		private float shootPrior;
		private float shootDistanceReduction;
		private float shootOpponentReduction;
		private float passPrior;
		private float passDistanceReduction;
		private float passOpponentReduction;
		String teamA, action;
		int[] att1, att2, att3;
		String teamB;
		int[] def1, def2, def3;
		int[] basketLeft, basketRight;

    public CommModule(Socket s, double ID, float[] constant) {
        this.clientSocket = s;
        this.processID = ID;
				this.shootPrior = constant[0];					// get all the constants from the server class
				this.shootDistanceReduction = constant[1];
				this.shootOpponentReduction = constant[2];
				this.passPrior = constant[3];
				this.passDistanceReduction = constant[4];
				this.passOpponentReduction = constant[5];
				// configurations before processing incoming request
				teamA = new String();
				action = new String();
				teamB = new String();
				att1 = new int[3]; att2 = new int[3]; att3 = new int[3];
				def1 = new int[3]; def2 = new int[3]; def3 = new int[3];
				basketLeft = new int[3];
				basketLeft[0] = 1; basketLeft[1] = (int) constant[6]; basketLeft[2] = (int) constant[7];
				basketRight = new int[3];
				basketRight[0] = 1; basketRight[1] = (int) constant[8]; basketRight[2] = (int) constant[9];
				// end of configurations
    }

    public void run() {
      String incomingMessage, outgoingMessage;

        try {
          this.bis = new BufferedInputStream(clientSocket.getInputStream());
          this.dis = new DataInputStream(bis);
          this.bos = new BufferedOutputStream(clientSocket.getOutputStream());
          this.dos = new DataOutputStream(bos);

          incomingMessage = dis.readUTF();
          System.out.println("Process " + processID + " (1): Received message: " + incomingMessage);
          while (!(incomingMessage.equalsIgnoreCase("Over") || incomingMessage.equalsIgnoreCase("OverAndOut"))) {
						parse(incomingMessage);

						if (action.equalsIgnoreCase("shootLeft")){
							outgoingMessage = shotAttempt(teamA, att1, basketLeft, att2, att3, teamB, def1, def2, def3);
						}
						else if (action.equalsIgnoreCase("shootRight")){
							outgoingMessage = shotAttempt(teamA, att1, basketRight, att2, att3, teamB, def1, def2, def3);
						}
						else if (action.equalsIgnoreCase("pass")){
							outgoingMessage = passAttempt(teamA, att1, att2, att3, teamB, def1, def2, def3);
						}
						else {
							outgoingMessage = "<unknownAction>";
						}

            // send reply to client
            dos.writeUTF(outgoingMessage);
            dos.flush();
            incomingMessage = dis.readUTF();
            System.out.println("Process " + processID + " (1): Received message= " + incomingMessage);
          }
					// close all streams and the connection with the client
            closeConnection();
            if (incomingMessage.equalsIgnoreCase("OverAndOut")) {
                System.out.println("MainThread: Shutting down...");
                System.exit(1);
            }
        } catch (Exception e) {
            System.out.println("Process " + processID + "Exception: Could not read." + e.toString());
            closeConnection();
        }
    }

    public void closeConnection() {
        try {
            // close all streams and the client socket
            this.dis.close();
            this.bis.close();
            this.dos.close();
            this.bos.close();
            this.clientSocket.close();
            System.out.println("Process " + processID +
                    " (6): Client was served, connection closed!");
        } catch (Exception e) {
            System.out.println("Process " + processID + "Exception: Could not close." + e.toString());
        }
    }

	public void parse(String incomingMessage){
		String cell;
		// parse from <teamA><action><attPlayer1><attPlayer2><attPlayer3><teamB><defPlayer1><defPlayer2><defPlayer3>

		// get the attacking team
		teamA = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );

		// get action while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		action = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );

		// get attPlayer1's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get attPlayer1's popularity, row, column
		att1[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		att1[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		att1[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));

		// get attPlayer2's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get attPlayer2's popularity, row, column
		att2[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		att2[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		att2[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));

		// get attPlayer3's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get attPlayer3's popularity, row, column
		att3[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		att3[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		att3[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));

		// get the defending team
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		teamB = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );

		// get defPlayer1's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get defPlayer1's popularity, row, column
		def1[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		def1[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		def1[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));

		// get defPlayer2's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get defPlayer2's popularity, row, column
		def2[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		def2[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		def2[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));

		// get defPlayer3's attributes while removing from parsing the info found above
		incomingMessage = incomingMessage.substring(incomingMessage.indexOf(">") + 1);
		cell = incomingMessage.substring(incomingMessage.indexOf("<") + 1, incomingMessage.indexOf(">") );
		// get defPlayer3's popularity, row, column
		def3[0] = Integer.parseInt(cell.substring(0, cell.indexOf(",")));
		def3[1] = Integer.parseInt(cell.substring(cell.indexOf(",")+1, cell.lastIndexOf(",")));
		def3[2] = Integer.parseInt(cell.substring(cell.lastIndexOf(",")+1));
	}

	public String shotAttempt(String teamA, int[] currentPos, int[] basketPos, int[] att2, int[] att3, String teamB, int[] def1, int[] def2, int[] def3){
		String result = new String();
		int d =  Math.abs( currentPos[1] - basketPos[1] ) + Math.abs ( currentPos[2] - basketPos[2] );
		// calculate the probability of scoring based on the algorithm :
		// shootProbability = shootP - d * shootDistanceR - shootOppR
		float shootProbability = shootPrior - d * shootDistanceReduction;
		// if the shooter is guarded by an opponent reduce by shootOppR
		if ( (currentPos[1] == def1[1]) && (currentPos[2] == def1[2]) )
			shootProbability =  shootProbability - shootOpponentReduction;
		if ( (currentPos[1] == def2[1]) && (currentPos[2] == def2[2]) )
			shootProbability =  shootProbability - shootOpponentReduction;
		if ( (currentPos[1] == def3[1]) && (currentPos[2] == def3[2]) )
			shootProbability =  shootProbability - shootOpponentReduction;
		// if the probability contains negative percentages just put it to zero
		if (shootProbability < 0)
			shootProbability = 0;
		System.out.println(">>>> The probability for a succesfull shoot is: " + (shootProbability*100) + "%");

		// get a random integer to see with respect to it if the shoot was successful or not
		int randomNum = ThreadLocalRandom.current().nextInt(0, 100);
		System.out.println(">>>> Random Num: " + randomNum);
		if (randomNum >= shootProbability*100){
			/* if shoot is unsuccessful, the player closest to the basket gets the rebound;
		     closest distance is the Manhattan distance, the sum of distances over
		     the 2 dimensions */
			int[] closestAttacker = currentPos;
			int d2 = Math.abs( att2[1] - basketPos[1] ) + Math.abs ( att2[2] - basketPos[2] );
			if (d >= d2) {
				closestAttacker = att2;
				d = d2;
			}
			d2 = Math.abs( att3[1] - basketPos[1] ) + Math.abs ( att3[2] - basketPos[2] );
			if (d >= d2) {
				closestAttacker = att3;
				d = d2;
			}
			// a defender could be nearer to the rebound if shoot fails !!!
			d2 = Math.abs( def1[1] - basketPos[1] ) + Math.abs ( def1[2] - basketPos[2] );
			if (d >= d2) {
				closestAttacker = def1;
				d = d2;
			}
			d2 = Math.abs( def2[1] - basketPos[1] ) + Math.abs ( def2[2] - basketPos[2] );
			if (d >= d2) {
				closestAttacker = def2;
				d = d2;
			}
			d2 = Math.abs( def3[1] - basketPos[1] ) + Math.abs ( def3[2] - basketPos[2] );
			if (d >= d2) {
				closestAttacker = def3;
				d = d2;
			}
			System.out.println("Missed! The ball is at the hands of " + closestAttacker[0] + " at cell "
			+ closestAttacker[1] + "," + closestAttacker[2]);
			// inform that shot was unsuccessfull and that the new player with the ball is closestAttacker
			result = result.concat("<nogood><" + closestAttacker[0] + ">");
		}
		else	{ // shot was successfull
			if (d < 2) {
				System.out.println("2 points! " + teamB + " now has the ball.");
			}
			else{
				System.out.println("3 points!!! " + teamB + " now has the ball.");
			}
			// inform that shot was succesfull and that the ball goes to the opposite team
			result = result.concat("<good><" + teamB + ">");
		}
		return result;
	}

	public String passAttempt(String teamA, int[] att1, int[] att2, int[] att3, String teamB, int[] def1, int[] def2, int[] def3){
		String result = new String();
		int d =  Math.abs( att1[1] - att2[1] ) + Math.abs ( att1[2] - att2[2] );
		// calculate the probability of successful pass based on the algorithm :
		// passProbability = passP - d * passDistanceR - passOppR
		float passProbability = passPrior - d * passDistanceReduction;
		// if the passer is guarded by an opponent reduce by passOppR
		if ( (att1[1] == def1[1]) && (att1[2] == def1[2]) )
			passProbability =  passProbability - passOpponentReduction;
		if ( (att1[1] == def2[1]) && (att1[2] == def2[2]) )
			passProbability =  passProbability - passOpponentReduction;
		if ( (att1[1] == def3[1]) && (att1[2] == def3[2]) )
			passProbability =  passProbability - passOpponentReduction;
		//probability can't be negative...
		if (passProbability < 0)
			passProbability = 0;
		System.out.println(">>>> The probability for a succesfull pass is: " + (passProbability*100) + "%");

		// get a random integer to see with respect to it if the pass was successful or not
		int randomNum = ThreadLocalRandom.current().nextInt(0, 100);
		System.out.println(">>>> Random Num: " + randomNum);
		if (randomNum >= passProbability*100) {
			// a defender on the passer's cell steals the ball,
			// otherwise the ball is out of play and goes to the opposite team
			if ( (att1[2] == def1[2]) && (att1[1] == def1[1]) ){
				System.out.println(">>>> Steal! Ball goes to " + teamB);
				System.out.println(">>>> The ball is at the hands of: " + def1[0]);
				result = result.concat("<nogood><" + def1[0] + ">");
			}
			else if ( (att1[2] == def2[2]) && (att1[1] == def2[1]) ){
				System.out.println(">>>> Steal! Ball goes to " + teamB);
				System.out.println(">>>> The ball is at the hands of: " + def2[0]);
				result = result.concat("<nogood><" + def2[0] + ">");
			}
			else if ( (att1[2] == def3[2]) && (att1[1] == def3[1]) ){
				System.out.println(">>>> Steal! Ball goes to " + teamB);
				System.out.println(">>>> The ball is at the hands of: " + def3[0]);
				result = result.concat("<nogood><" + def3[0] + ">");
			}
			else {
				System.out.println( ">>>> The ball is out of play! Ball goes to " + teamB );
				result = result.concat("<outofplay><" + teamB + ">");
			}
		}
		else {
			System.out.println(">>>> Nice pass! The ball is now at the hands of " + att2[0] + " at cell "
										+ att2[1] + "," + att2[2]);
			result = result.concat("<good><" + att2[0] + ">");
		}
		return result;
	}
}
