/*
 * Runs one sliding-tile game: a Grid of tiles, an EffectQueue of animations, the score, the high
 * score and a game-over flag. newGame must run first, since it creates the grid and effect queue
 * that the other methods use. Each move clears the effects and saves a history snapshot. It then
 * slides and merges tiles in an order chosen by direction, queues animations and reports score
 * changes. Last, it either spawns a tile or drops the snapshot when nothing moved. The state
 * listener is asked to redraw after each change, and serialize and deserialize put the score
 * fields ahead of the grid's own data.
 */
package game.board;

import app.engagement.HighScoreManager;
import app.engagement.SoundPlayer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Game state and rules of the board.
 */
public class GameEngine {
    /**
     * Callbacks for the screen showing the game; when no listener was given, none are sent.
     */
    public interface GameEventListener {
        void onGameBoardEnableUndo(boolean isEnabled);
        void onGameBoardGameOver(long score, long highScore, boolean gameWon);
        void onGameBoardUpdateAchievement(int tileValue);
        void onGameBoardUpdateHighScore(long highScore);
        void onGameBoardUpdateScore(long score);
    }
    /**
     * Callbacks for the drawing side: redraw, resync its clock and refresh its last-update time.
     */
    interface StateListener {
        void onGameBoardStateInvalidate();
        void onGameBoardStateResyncTime();
        void onGameBoardStateUpdateRefreshLastTime(boolean isUpdate);
    }

    private final StateListener stateListener;
    private final GameEventListener eventListener;
    /**
     * With a palette of 20 entries this is 2^19 = 524288; a merge reaching it ends the game as a
     * win.
     */
    private final static int winTileValue = (int) Math.pow(2, TileColors.palette.length-1);
    public Grid grid = null;
    public EffectQueue effects = null;
    /**
     * Highest tile reached so far; it starts at the constructor's value, and a merge above it
     * raises it and triggers an achievement callback.
     */
    private int maxTile;
    private boolean gameOver = false;
    public int columns;
    public int rows;
    public long score = 0;
    public long highScore = 0;
    private void spawnRandomTile() {
        if(grid.hasEmptyCell()) {
            // A new tile is 2 with probability 0.9 and 4 otherwise; nothing is added when the
            // board is full.
            int value = (Math.random() < 0.9) ? 2 : 4;
            Tile tile = new Tile(grid.randomEmptyPosition(), value);
            addTileToBoard(tile);
        }
    }
    private void spawnStartTiles() {
        for(int i = 0; i<2; i++) {
            spawnRandomTile();
        }
    }
    /**
     * Column indices 0 to columns-1, reversed when moving right so the tile nearest the target
     * edge slides first; for 4 columns moving right the order is 3, 2, 1, 0.
     */
    private List columnOrder(Point direction) {
        List order = new ArrayList();
        for(int i = 0; i<columns; i++) {
            order.add(i);
        }
        if(direction.getX() == 1) {
            Collections.reverse(order);
        }
        return order;
    }
    /**
     * Same as columnOrder but for rows, reversed when moving down.
     */
    private List rowOrder(Point direction) {
        List order = new ArrayList();
        for(int i = 0; i<rows; i++) {
            order.add(i);
        }
        if(direction.getY() == 1) {
            Collections.reverse(order);
        }
        return order;
    }
    private void onGameOver(boolean gameWon) {
        // A move ends the game once, even when it wins twice or also fills the board.
        if(gameOver) {
            return;
        }
        // flip game over flag
        gameOver = true;
        // add fade away effect on game over
        effects.addEffect(-1, -1, 0, 500000000, 200000000, null);
        // update high score?
        if(score >= highScore) {
            // Reached when the score ties or passes highScore; during a move highScore has already
            // been raised to a higher score, so a new best always lands here and is recorded.
            highScore = score;
            HighScoreManager.getInstance().recordHighScore(this);
            if (eventListener != null) {
                eventListener.onGameBoardUpdateHighScore(highScore);
            }
        }
        // notify event listener
        if (eventListener != null) {
            eventListener.onGameBoardGameOver(score, highScore, gameWon);
        }
    }
    /**
     * Returns two points: the last free cell reached (the start itself if the first step is
     * blocked) and the first cell that stopped the walk, which may be occupied or off the board.
     * For example, from (0,0) moving right with (1,0) and (2,0) empty and (3,0) occupied, it gives
     * (2,0) and (3,0).
     */
    private Point[] findFarthestPosition(Point position, Point vector) {
        Point previous;

        // Progress towards the vector direction until an obstacle is found
        Point cell = new Point(position.getX(), position.getY());
        do {
            previous = cell;
            cell = new Point(previous.getX() + vector.getX(),
                    previous.getY() + vector.getY());
        } while (grid.isInside(cell) && grid.isCellEmpty(cell));

        return new Point[] {
                previous,
                cell
        };
    }
    /**
     * Index 0 to 3 maps to up, right, down, left; y grows downward, so up is (0, -1).
     */
    private Point getDirectionVector(int direction) {
        Point[] map = {
                new Point(0, -1), // Up
                new Point(1, 0),  // Right
                new Point(0, 1),  // Down
                new Point(-1, 0)  // Left
        };
        return map[direction];
    }
    /**
     * The old cell is cleared before the new one is set, so moving a tile onto its own cell leaves
     * it in place.
     */
    private void moveTileTo(Tile tile, Point point) {
        grid.cells[tile.getX()][tile.getY()] = null;
        grid.cells[point.getX()][point.getY()] = tile;
        tile.moveTo(point);
    }
    /**
     * hasMergeMove runs only when the board has no empty cell.
     */
    private boolean canContinue() {
        return grid.hasEmptyCell() || hasMergeMove();
    }
    private boolean isSamePosition(Point point1, Point point2) {
        return point1.getX() == point2.getX() && point1.getY() == point2.getY();
    }

    /**
     * Drops the merge links left by the previous move, so tiles merged then can merge again in
     * this one.
     */
    private void clearMergedFlags() {
        for(Tile[] row : grid.cells) {
            for(Tile cell : row) {
                if(grid.isOnBoard(cell)) {
                    cell.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Save the current state
     */
    private void saveBoard() {
        grid.pushHistory(this.score, this.highScore);
    }

    /**
     * Updates the history and notifies whether undo is available
     */
    private void refreshUndoState() {
        grid.trimHistory();
        // notify event listener
        if (eventListener != null) {
            eventListener.onGameBoardEnableUndo(grid.canUndo());
        }
    }
    /**
     * Each placed tile gets an effect of kind -1 on its cell, with equal delay and duration.
     */
    private void addTileToBoard(Tile tile) {
        grid.addTile(tile);
        effects.addEffect(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }
    /**
     * True when any tile has a neighbor of equal value in one of the four directions; for example,
     * a full row 2, 4, 4, 8 can still merge.
     */
    private boolean hasMergeMove() {
        int n = 0;
        int col;
        Point cell;
        Point neighborPosition;
        Tile neighborTile;
        for(col=0; col<columns; col++) {
            for(n=0; n<rows; ++n) {
                cell = new Point(col, n);
                Tile tile = grid.getTile(cell);
                if(tile != null) {
                    for(int ii=0; ii < 4; ++ii) {
                        Point direction = getDirectionVector(ii);
                        neighborPosition = new Point(direction.getX() + col, direction.getY() + n);
                        neighborTile = grid.getTile(neighborPosition);
                        if(neighborTile != null && neighborTile.getValue() == tile.getValue()) {
                            return true; // can merge
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * grid and effects stay null until newGame runs.
     */
    GameEngine(int columns, int rows, int maxTile, StateListener stateListener, GameEventListener eventListener) {
        this.columns = columns;
        this.rows = rows;
        this.maxTile = maxTile;
        this.stateListener = stateListener;
        this.eventListener = eventListener;
    }

    /**
     * The stored width and height are read only to skip them, so columns and rows keep their
     * current values; effects must already exist, so newGame has to have run.
     */
    public void deserialize(ObjectInputStream oin) throws IOException {
        this.effects.clearAll();
        oin.readInt(); // no need for version
        oin.readInt(); // width
        oin.readInt(); // height
        this.score = oin.readLong();
        this.highScore = oin.readLong();
        grid.readFrom(oin);
    }

    /**
     * Pushes the current board onto history, then removes every tile whose value is 2; if the
     * board ends up empty, two start tiles are placed. The undo button state and a redraw follow.
     */
    void undo() {
        ArrayList oldGrid = grid.getTilePositions();
        saveBoard();
        Iterator it = oldGrid.iterator();
        while(it.hasNext()) {
            Point position = (Point)it.next();
            Tile oldTile = grid.getTile(position);
            if(2 == oldTile.getValue()) {
                grid.removeTile(oldTile);
            }
        }
        if(grid.getTilePositions().size() == 0) {
            spawnStartTiles();
        }
        refreshUndoState();
        if (stateListener != null) {
            stateListener.onGameBoardStateResyncTime();
            stateListener.onGameBoardStateInvalidate();
        }
    }

    public boolean hasUndoHistory() {
        return grid.canUndo();
    }

    /**
     * The game-over check comes after effects.clearAll, so a move on a finished game still drops
     * running effects and then does nothing more.
     */
    void move(int direction) {
        boolean spawnNew = false;
        boolean anyMerged = false;
        effects.clearAll();
        if(!isActive()) {
            return;
        }
        // History is pushed on every active move; one that moves nothing takes it back below.
        saveBoard();
        boolean sendHighScoreUpdate = false;
        boolean sendAchievementAlert = false;
        Point vector = getDirectionVector(direction);
        // Traversal starts at the edge the tiles move toward, so tiles in front settle before
        // those behind slide into them.
        List traversalsX = columnOrder(vector);
        List traversalsY = rowOrder(vector);
        clearMergedFlags();
        int col;
        Iterator it = traversalsX.iterator();
        while(it.hasNext()) {
            col = (Integer)it.next();
            Iterator itY = traversalsY.iterator();
            while(itY.hasNext()) {
                int n = (Integer)itY.next();
                Point cell = new Point(col, n);
                Tile tile = grid.getTile(cell);
                if(tile != null) {
                    Point[] positions = findFarthestPosition(cell, vector);
                    Tile next = grid.getTile(positions[1]);
                    // A tile made by a merge in this move has mergedFrom set and cannot merge
                    // again; a row 2, 2, 4 moved left becomes 4, 4, not 8.
                    if(next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {

                        // The merged tile takes the target cell and the moving tile leaves the
                        // grid; the old tile is still moved to the target, so the position check
                        // below counts the merge as movement.
                        Tile merged = new Tile(positions[1], tile.getValue() * 2);
                        Tile[] temp = { tile, next };
                        merged.setMergedFrom(temp);
                        grid.addTile(merged);
                        grid.removeTile(tile);
                        tile.moveTo(positions[1]);
                        int[] extras = { col, n };
                        // The kind 0 effect carries the moving tile's starting cell and has no
                        // delay; the kind 1 effect on the same cell starts after its delay.
                        effects.addEffect(merged.getX(), merged.getY(), 0, 100000000, 0, extras);
                        effects.addEffect(merged.getX(), merged.getY(), 1, 100000000, 100000000, null);
                        // Score rises by the merged value; for example, two 8 tiles add 16 points.
                        score += merged.getValue();
                        if(score > highScore) {
                            sendHighScoreUpdate = true;
                            highScore = score;
                        }
                        if(merged.getValue() > maxTile) {
                            sendAchievementAlert = true;
                            maxTile = merged.getValue();
                        }
                        // The loop keeps running after a win, so the rest of the move still
                        // completes.
                        if(merged.getValue() >= winTileValue) {
                            onGameOver(true); // victory message
                        }
                        anyMerged = true;
                    } else {
                        moveTileTo(tile, positions[0]);
                        int[] extras = { col, n, 0 };
                        effects.addEffect(positions[0].getX(), positions[0].getY(), 0, 100000000, 0, extras);
                    }
                    // The tile is compared as a Point with its starting cell, so any slide or
                    // merge marks the board as changed.
                    if (!this.isSamePosition(cell, tile)) {
                        spawnNew = true;
                    }
                }
            }
        }

        // Score is sent on every move; high score and achievement go out at most once per move,
        // even after several merges.
        if(eventListener != null) {
            eventListener.onGameBoardUpdateScore(score);
            if(sendHighScoreUpdate) {
                eventListener.onGameBoardUpdateHighScore(highScore);
            }
            if(sendAchievementAlert) {
                eventListener.onGameBoardUpdateAchievement(maxTile);
            }
        }

        // Only a move that changed the board refreshes undo, adds a tile and may end the game;
        // otherwise the snapshot pushed by saveBoard is discarded.
        if(spawnNew) {
            refreshUndoState();
            spawnRandomTile();
            // Checked after the spawn, since the new tile may fill the last empty cell.
            if(!canContinue()) {
                onGameOver(false);
            }
            SoundPlayer.getInstance().playMove();
        } else {
            grid.popHistory();
        }

        if(anyMerged) {
            SoundPlayer.getInstance().playMerged();
        }

        if (stateListener != null) {
            stateListener.onGameBoardStateResyncTime();
            stateListener.onGameBoardStateInvalidate();
        }
    }
    public boolean isActive() {
        return !gameOver;
    }
    public boolean isGameOver() {
        return gameOver;
    }
    /**
     * The grid is built on the first call and reset on later ones, while a fresh effect queue is
     * made every time.
     */
    void newGame() {
        if (grid == null) {
            grid = new Grid(columns, rows);
        } else {
            grid.reset();
            grid.clearTiles();
        }
        effects = new EffectQueue(columns, rows);
        // The ending game's score is compared with the stored best before score is zeroed, so it
        // is recorded when it ties or beats it.
        highScore = HighScoreManager.getInstance().getHighScore(this);
        if(score >= highScore) {
            highScore = score;
            HighScoreManager.getInstance().recordHighScore(this);
        }
        score = 0;
        gameOver = false;
        spawnStartTiles();
        if (stateListener != null) {
            stateListener.onGameBoardStateUpdateRefreshLastTime(true);
            stateListener.onGameBoardStateResyncTime();
            stateListener.onGameBoardStateInvalidate();
        }
        if(eventListener != null) {
            eventListener.onGameBoardUpdateScore(score);
            eventListener.onGameBoardUpdateHighScore(highScore);
        }
        SoundPlayer.getInstance().playChangeView();
    }

    /**
     * Does nothing without history; otherwise it pops one snapshot, restores score and high score
     * from it, then refreshes the display and the undo button.
     */
    void restoreFromHistory() {
        if (grid.canUndo()) {
            this.effects.clearAll();

            Grid.Snapshot snapshot = grid.popHistory();
            if (snapshot != null) {
                score = snapshot.score;
                highScore = snapshot.highScore;
            }

            if (stateListener != null) {
                stateListener.onGameBoardStateUpdateRefreshLastTime(true);
                stateListener.onGameBoardStateInvalidate();
            }

            if (eventListener != null) {
                eventListener.onGameBoardUpdateScore(score);
                eventListener.onGameBoardEnableUndo(grid.canUndo());
                eventListener.onGameBoardUpdateHighScore(highScore);
            }
        }
    }

    public void serialize(ObjectOutputStream oout) throws IOException {
        // Field order must match deserialize: three ints, two longs, then the grid.
        oout.writeInt(1); // format version number
        oout.writeInt(columns);
        oout.writeInt(rows);
        oout.writeLong(this.score);
        oout.writeLong(this.highScore);
        grid.writeTo(oout);
    }
}
