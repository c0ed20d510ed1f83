/*
 * A board Point that carries an effect kind, a delay and a duration, and counts the elapsed time
 * fed in by advance.
 */
package game.board;

public class TimedEffect extends Point {
    private final long delay;
    private final long duration;
    private long elapsed = 0;
    private final int kind;
    public int[] origin;

    TimedEffect(int x, int y, int kind, long duration, long delay, int[] origin) {
        super(x, y);
        this.kind = kind;
        this.duration = duration;
        this.delay = delay;
        this.origin = origin;
    }

    boolean isExpired() {
        // Expires only once elapsed passes delay plus duration; with delay 100 and duration 100 it
        // is live at 200 and expired at 201.
        return duration + delay < elapsed;
    }
    int getKind() {
        return kind;
    }
    double getProgress() {
        // Zero until the delay has passed; with elapsed 150, delay 100 and duration 100 it is 0.5,
        // and it is not capped at 1.
        return Math.max(0, (elapsed - delay) * 1.0 / duration);
    }
    boolean hasStarted() {
        return elapsed >= delay;
    }
    void advance(long amount) {
        elapsed += amount;
    }
}
