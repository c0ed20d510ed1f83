/*
 * Grid keeps one Tile or null per cell, plus a list of value-only Snapshots used for undo.
 * pushHistory copies the current values without capping the list, so trimHistory has to be called
 * to keep at most maxHistory entries. popHistory rebuilds the board from fresh Tile objects, so
 * tile identity does not survive an undo. writeTo and readFrom use the same order, and readFrom
 * assumes a grid of the same column and row counts.
 */
package game.board;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cells of the board, indexed [x][y], and the undo history of earlier boards.
 */
public class Grid {
    /**
     * Most boards kept for undo; trimHistory drops the oldest beyond it.
     */
    private static final int maxHistory = 10;

    /**
     * A board saved for undo: tile values by [x][y] (0 for empty) and both scores.
     */
    static class Snapshot {
        /**
         * Each snapshot gets its own array from copyValues or readValues, so later board changes
         * never alter it.
         */
        final int[][] values;
        public long score;
        public long highScore;

        Snapshot(int[][] values, long score, long highScore) {
            this.values = values;
            this.score = score;
            this.highScore = highScore;
        }
    }

    /**
     * A tile must sit at its own getX/getY; addTile, removeTile and isOnBoard all find its cell
     * from those coordinates.
     */
    public final Tile[][] cells;
    private final int columns;
    private final int rows;
    private final ArrayList<Snapshot> history = new ArrayList<>();

    Grid(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        this.cells = new Tile[columns][rows];
    }

    /**
     * Scans x first, then y, so the positions come out column by column.
     */
    private ArrayList<Point> emptyPositions() {
        ArrayList<Point> positions = new ArrayList<>();
        for(int x = 0; x < columns; x++) {
            for(int y = 0; y < rows; y++) {
                if(cells[x][y] == null) {
                    positions.add(new Point(x, y));
                }
            }
        }
        return positions;
    }
    boolean hasEmptyCell() {
        return !emptyPositions().isEmpty();
    }
    /**
     * A uniformly chosen empty cell, or null on a full board.
     */
    Point randomEmptyPosition() {
        ArrayList<Point> positions = emptyPositions();
        if(positions.isEmpty()) {
            return null;
        }
        // Math.random() lies in [0,1), so truncation gives 0 to size-1: with 5 empty cells, 0.99
        // gives 4.95, which becomes index 4.
        return positions.get((int) (Math.random() * positions.size()));
    }
    boolean isInside(Point point) {
        return point.getX() >= 0 && point.getX() < columns && point.getY() >= 0 && point.getY() < rows;
    }
    /**
     * Since getTile returns null off the board, a point outside the board also counts as empty.
     */
    boolean isCellEmpty(Point point) {
        return getTile(point) == null;
    }
    /**
     * Compares identity, so this is false for a tile whose cell now holds a different Tile, even
     * one with the same value. Tile is passed to isInside as a Point.
     */
    boolean isOnBoard(Tile tile) {
        return tile != null && isInside(tile) && cells[tile.getX()][tile.getY()] == tile;
    }
    Tile getTile(Point point) {
        return isInside(point) ? cells[point.getX()][point.getY()] : null;
    }
    /**
     * Overwrites whatever is in the cell without checking, and throws
     * ArrayIndexOutOfBoundsException for coordinates outside the board.
     */
    void addTile(Tile tile) {
        cells[tile.getX()][tile.getY()] = tile;
    }
    /**
     * Clears the cell at the tile's coordinates even when another tile sits there.
     */
    void removeTile(Tile tile) {
        cells[tile.getX()][tile.getY()] = null;
    }
    ArrayList<Point> getTilePositions() {
        ArrayList<Point> positions = new ArrayList<>();
        for(int x = 0; x < columns; x++) {
            for(int y = 0; y < rows; y++) {
                if(cells[x][y] != null) {
                    positions.add(new Point(x, y));
                }
            }
        }
        return positions;
    }
    void clearTiles() {
        for(Tile[] column : cells) {
            Arrays.fill(column, null);
        }
    }
    /**
     * Drops the undo history; the tiles stay.
     */
    void reset() {
        history.clear();
    }

    /**
     * Empty cells are stored as 0, so a tile of value 0 would be lost when putValues rebuilds the
     * board.
     */
    private int[][] copyValues() {
        int[][] values = new int[columns][rows];
        for(int x = 0; x < columns; x++) {
            for(int y = 0; y < rows; y++) {
                values[x][y] = (cells[x][y] == null) ? 0 : cells[x][y].getValue();
            }
        }
        return values;
    }
    private void putValues(int[][] values) {
        clearTiles();
        for(int x = 0; x < columns; x++) {
            for(int y = 0; y < rows; y++) {
                if(values[x][y] != 0) {
                    addTile(new Tile(new Point(x, y), values[x][y]));
                }
            }
        }
    }

    /**
     * The history grows by one on every call; only trimHistory shrinks it.
     */
    void pushHistory(long score, long highScore) {
        history.add(new Snapshot(copyValues(), score, highScore));
    }
    /**
     * Removes from the front, where the oldest entries are: with 12 snapshots, 2 are dropped,
     * leaving 10.
     */
    void trimHistory() {
        while(history.size() > maxHistory) {
            history.remove(0);
        }
    }
    boolean canUndo() {
        return !history.isEmpty();
    }
    /**
     * Puts the newest saved board back on the board and returns it, or null without history.
     */
    Snapshot popHistory() {
        if(history.isEmpty()) {
            return null;
        }
        // Taken from the end, so undo returns boards in the reverse of the order they were pushed.
        Snapshot snapshot = history.remove(history.size() - 1);
        putValues(snapshot.values);
        return snapshot;
    }

    // Layout: the board's values column by column, then the history count and, oldest first, each
    // snapshot's score, high score and values. The size comes from the grid itself.
    private void writeValues(ObjectOutputStream oout, int[][] values) throws IOException {
        // Writes columns × rows ints, outer array first, matching the x-then-y loops of
        // readValues.
        for(int[] column : values) {
            for(int value : column) {
                oout.writeInt(value);
            }
        }
    }
    private int[][] readValues(ObjectInputStream oin) throws IOException {
        int[][] values = new int[columns][rows];
        for(int x = 0; x < columns; x++) {
            for(int y = 0; y < rows; y++) {
                values[x][y] = oin.readInt();
            }
        }
        return values;
    }
    void writeTo(ObjectOutputStream oout) throws IOException {
        writeValues(oout, copyValues());
        oout.writeInt(history.size());
        for(Snapshot snapshot : history) {
            oout.writeLong(snapshot.score);
            oout.writeLong(snapshot.highScore);
            writeValues(oout, snapshot.values);
        }
    }
    /**
     * History is cleared before reading, so nothing old mixes in. A stream cut short throws
     * partway, leaving the board replaced and the history partly rebuilt.
     */
    void readFrom(ObjectInputStream oin) throws IOException {
        putValues(readValues(oin));
        history.clear();
        int count = oin.readInt();
        for(int i = 0; i < count; i++) {
            long score = oin.readLong();
            long highScore = oin.readLong();
            history.add(new Snapshot(readValues(oin), score, highScore));
        }
    }
}
