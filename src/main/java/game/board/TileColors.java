/*
 * Twenty fixed int values; GameEngine reads only the table's length, which makes the winning tile
 * 2 to the 19th power.
 */
package game.board;

abstract class TileColors {
    static final int[] palette = new int[] {
            0xfff0f0f0, 0xfff1f8e9, 0xffdcedc8, 0xffc5e1a5,
            0xffe3f2fd, 0xffbbdefb, 0xff90caf9, 0xfff3e5f5,
            0xffe1bee7, 0xffce93d8, 0xfffce4ec, 0xfff8bbd0,
            0xfff48fb1, 0xfff06292, 0xffffebee, 0xffffcdd2,
            0xffef9a9a, 0xffefebe9, 0xffd7ccc8, 0xffbcaaa4
    };
}
