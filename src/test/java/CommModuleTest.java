/*
 * Checks CommModule's shot and pass replies through small fixed scenarios. module sets the shot
 * and pass chances, player packs a player as {number, row, col}, and each scenario is a Move
 * lambda, so checkProbability and seen can replay it many times. Outcomes that are certain are
 * asserted once; outcomes that depend on chance are sampled.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The rules behind a move's reply; the outcome is drawn from 0..99, so a result that
// a probability allows but does not force is waited for over a bounded number of tries.
public class CommModuleTest {
    /**
     * The basket's cell is (3,1), the same target every Move aims at.
     */
    static final int[] LEFT_BASKET = {1, 3, 1};

    static int[] player(int pop, int row, int col) {
        return new int[] {pop, row, col};
    }

    static CommModule module(float shootPrior, float passPrior) {
        // shootPrior lands at index 0 and passPrior at index 3 of the settings array; the other
        // entries stay fixed for all tests.
        return new CommModule(null, 1, new float[] {shootPrior, 0.5f, 1, passPrior, 0.5f, 1, 3, 1, 3, 7});
    }

    interface Move {
        // the player with the ball at (row, col), aiming at (3,1), the first defender at (guardRow, guardCol)
        String from(int row, int col, int guardRow, int guardCol);
    }

    /**
     * Returns true as soon as one of up to 3000 replays has the wanted outcome, so false means
     * that outcome never appeared in 3000 draws.
     */
    static boolean seen(boolean good, Move move, int row, int col, int guardRow, int guardCol) {
        for (int i = 0; i < 3000; i++) {
            if (move.from(row, col, guardRow, guardCol).startsWith("<good>") == good) return true;
        }
        return false;
    }

    static void checkProbability(Move move) {
        for (int i = 0; i < 200; i++) {
            // 200 straight successes are required, which a probability below 1 would be unlikely
            // to produce.
            assertTrue("probability 1 at the target, guard on another cell", move.from(3, 1, 3, 2).startsWith("<good>"));
        }
        assertTrue("distance lowers it", seen(false, move, 3, 2, 5, 5));
        assertTrue("a guard on the same cell lowers it", seen(false, move, 3, 1, 3, 1));
        // (3,5) is four columns from the target and shares its cell with the guard, so the
        // probability is zero or below and none of 3000 draws may succeed.
        assertFalse("at zero or below it never wins", seen(true, move, 3, 5, 3, 5));
    }

    @Test
    public void shotAndPassProbabilityFallWithDistanceAndGuardAndStopAtZero() {
        // Shot chance 1 and pass chance 0 isolate the shot; the pass scenario below swaps them.
        CommModule shooting = module(1, 0);
        checkProbability((row, col, guardRow, guardCol) -> shooting.shotAttempt("A", player(11, row, col), LEFT_BASKET,
                player(22, 1, 7), player(33, 1, 6), "B", player(44, guardRow, guardCol), player(55, 5, 6), player(66, 5, 7)));
        CommModule passing = module(0, 1);
        checkProbability((row, col, guardRow, guardCol) -> passing.passAttempt("A", player(11, row, col), player(22, 3, 1),
                player(33, 1, 6), "B", player(44, guardRow, guardCol), player(55, 5, 6), player(66, 5, 7)));
    }

    @Test
    public void reboundGoesToThePlayerNearestTheBasketDefendersIncludedLaterOnATie() {
        CommModule m = module(0, 0);
        // Shot chance 0 makes the miss certain. 44 at (2,2) is one row and one column from the
        // basket at (3,1), and 22 at (3,3) is two columns away; by the rule in the name, 44 wins
        // whether it is nearer or tied, since it is listed later.
        assertEquals("<nogood><44>", m.shotAttempt("A", player(11, 3, 7), LEFT_BASKET,
                player(22, 3, 3), player(33, 1, 2), "B", player(44, 2, 2), player(55, 5, 5), player(66, 1, 7)));
    }

    @Test
    public void failedPassIsAStealByTheDefenderOnThePassersCellElseOutOfPlay() {
        CommModule m = module(0, 0);
        // 55 stands on the passer's cell (3,3), so it steals; in the next call 55 moves to the
        // receiver's cell (3,4), nobody shares the passer's cell, and the ball goes out of play
        // with the defending team's name B.
        assertEquals("<nogood><55>", m.passAttempt("A", player(11, 3, 3), player(22, 3, 4),
                player(33, 1, 1), "B", player(44, 5, 5), player(55, 3, 3), player(66, 1, 7)));
        assertEquals("<outofplay><B>", m.passAttempt("A", player(11, 3, 3), player(22, 3, 4),
                player(33, 1, 1), "B", player(44, 5, 5), player(55, 3, 4), player(66, 1, 7)));
    }
}
