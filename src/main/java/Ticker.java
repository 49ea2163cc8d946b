/**
 * Runs the owner's fetchScores call on its own thread.
 */
final class Ticker extends Thread {

    private HighScoreScreen owner;

    Ticker(HighScoreScreen menu)
    {
        owner = menu;
    }

    public final void run()
    {
        owner.fetchScores();
    }
}
