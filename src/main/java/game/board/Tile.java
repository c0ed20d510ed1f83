package game.board;

/**
 * A numbered tile at a cell; mergedFrom holds the two tiles it came from in the current move.
 */
public class Tile extends Point {
    private final int value;
    private Tile[] mergedFrom = null;

    Tile(Point position, int value) {
        super(position.getX(), position.getY());
        this.value = value;
    }

    int getValue() {
        return value;
    }
    Tile[] getMergedFrom() {
        return mergedFrom;
    }
    void setMergedFrom(Tile[] mergedFrom) {
        this.mergedFrom = mergedFrom;
    }
    void moveTo(Point position) {
        // Only the coordinates change; the caller keeps Grid.cells in step.
        setX(position.getX());
        setY(position.getY());
    }
}
