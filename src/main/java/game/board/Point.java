/*
 * Mutable pair of integer board coordinates, used for cells, direction vectors and effect
 * positions.
 */
package game.board;

public class Point {
    private int x = 0;
    private int y = 0;

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    int getX() {
        return this.x;
    }
    int getY() {
        return this.y;
    }

    void setX(int x) {
        this.x = x;
    }
    void setY(int y) {
        this.y = y;
    }
}
