package caldeBex;

/**
 * The game loop. While not paused it repaints the canvas once per frame and waits for the paint,
 * so each frame advances the game's counters by one step. It runs until the canvas's
 * gameLoopThread is another thread.
 */
public class RepaintThread implements Runnable {

    /** Milliseconds per frame: a kick's 15 run-up paints take about a second. */
    private static final int FRAME_TIME = 70;

    public volatile boolean paused = false;

    private PenaltyCanvas canvas;

    public RepaintThread(PenaltyCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (Thread.currentThread() == canvas.gameLoopThread) {
            if (!paused) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
