package game.board;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a swipe into one move of the board's engine, along the longer axis of the swipe.
 */
public class BoardTouchListener implements View.OnTouchListener {
    /**
     * Shortest swipe that moves, in dp.
     */
    private static final int minSwipeDp = 20;

    private final GameBoardView boardView;
    private final float minSwipe;
    private float startX = 0;
    private float startY = 0;
    // True once the current gesture has moved the board (or before any gesture starts).
    private boolean done = true;

    public BoardTouchListener(GameBoardView boardView) {
        this.boardView = boardView;
        this.minSwipe = minSwipeDp * boardView.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                done = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if(!done) {
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    if(Math.max(Math.abs(dx), Math.abs(dy)) > minSwipe) {
                        done = true;
                        // 0 up, 1 right, 2 down, 3 left; y grows downward.
                        if(Math.abs(dx) > Math.abs(dy)) {
                            boardView.engine.move(dx > 0 ? 1 : 3);
                        } else {
                            boardView.engine.move(dy > 0 ? 2 : 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                done = true;
                break;
            default:
                break;
        }
        return true;
    }
}
