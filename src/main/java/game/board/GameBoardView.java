package game.board;

import app.engagement.AchievementManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the board of its engine and plays the engine's effects.
 */
public class GameBoardView extends View implements GameEngine.StateListener {
    private static final int boardColor = 0xffbdbdbd;
    private static final int textColor = 0xff37474f;
    private static final int overlayColor = 0xffffffff;
    /**
     * Overlay alpha (0-255) once the game-over fade has finished.
     */
    private static final int overlayMaxAlpha = 150;

    public GameEngine engine;
    private final GameEngine.GameEventListener eventListener;
    private final int bannerHeight;
    // One background per palette entry, re-bounded for each tile; palette[0] is the empty cell.
    private final RoundedBackground[] tileBackgrounds = new RoundedBackground[TileColors.palette.length];
    private final RoundedBackground boardBackground;
    private final RoundedBackground overlay;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cellSize = 0;
    private long lastFrameTime = System.nanoTime();

    public GameBoardView(Context context, int columns, int rows, int bannerHeight, GameEngine.GameEventListener eventListener) {
        super(context);
        this.bannerHeight = bannerHeight;
        this.eventListener = eventListener;
        for(int i = 0; i < tileBackgrounds.length; i++) {
            tileBackgrounds[i] = new RoundedBackground(context, TileColors.palette[i], false);
        }
        boardBackground = new RoundedBackground(context, boardColor, false);
        overlay = new RoundedBackground(context, overlayColor, false);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        engine = new GameEngine(columns, rows, AchievementManager.getInstance().getMaxAchievedValue(), this, eventListener);
        engine.newGame();
    }

    public GameBoardView(Context context, GameEngine.GameEventListener eventListener) {
        this(context, 4, 4, 0, eventListener);
    }

    public void newGame() {
        engine.newGame();
        // A new game has no history, so Undo follows it.
        if(eventListener != null) {
            eventListener.onGameBoardEnableUndo(engine.hasUndoHistory());
        }
    }

    public void undo() {
        engine.restoreFromHistory();
    }

    public int getSquareCountX() {
        return engine.columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cells as large as the screen width and the height above the banner allow, within
        // what the parent offers.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int fit = Math.max(0, Math.min(metrics.widthPixels / engine.columns,
                (metrics.heightPixels - bannerHeight) / engine.rows));
        int width = resolveSize(fit * engine.columns, widthMeasureSpec);
        int height = resolveSize(fit * engine.rows, heightMeasureSpec);
        cellSize = Math.min(width / engine.columns, height / engine.rows);
        setMeasuredDimension(cellSize * engine.columns, cellSize * engine.rows);
    }

    private static int paletteIndex(int value) {
        // log2 of the value, e.g. 2 gives 1 and 2048 gives 11, kept inside the palette.
        int power = 31 - Integer.numberOfLeadingZeros(Math.max(value, 1));
        return Math.min(power, TileColors.palette.length - 1);
    }

    /**
     * Draws a tile of this value centred at (cx, cy), scaled from the full cell size.
     */
    private void drawTile(Canvas canvas, int value, float cx, float cy, double scale) {
        int margin = cellSize / 16;
        float half = (float) ((cellSize / 2f - margin) * scale);
        if(half <= 0) {
            return;
        }
        RoundedBackground background = tileBackgrounds[paletteIndex(value)];
        background.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
        background.draw(canvas);
        if(value > 0) {
            String text = Integer.toString(value);
            // Shrinks the text until it fits in the tile.
            float size = half * 0.9f;
            textPaint.setTextSize(size);
            float width = textPaint.measureText(text);
            if(width > half * 1.6f) {
                textPaint.setTextSize(size * half * 1.6f / width);
            }
            float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }

    private float centre(double cell) {
        return (float) ((cell + 0.5) * cellSize);
    }

    private void drawCell(Canvas canvas, int x, int y) {
        Tile tile = engine.grid.cells[x][y];
        if(tile == null) {
            return;
        }
        // A merged tile's two halves slide in first; the merged value shows once they arrive.
        int slideValue = (tile.getMergedFrom() != null) ? tile.getValue() / 2 : tile.getValue();
        double scale = 1;
        boolean hidden = false;
        boolean sliding = false;
        for(TimedEffect effect : (ArrayList<TimedEffect>) engine.effects.getSlot(x, y)) {
            double progress = Math.min(1, effect.getProgress());
            switch(effect.getKind()) {
                case -1: // appear: grows from nothing once its delay is over
                    hidden = !effect.hasStarted();
                    scale = progress;
                    break;
                case 0: // slide from the origin cell
                    if(progress < 1 && effect.origin != null) {
                        sliding = true;
                        double fromX = effect.origin[0];
                        double fromY = effect.origin[1];
                        drawTile(canvas, slideValue, centre(fromX + (x - fromX) * progress),
                                centre(fromY + (y - fromY) * progress), 1);
                    }
                    break;
                case 1: // merge pop: a short bump in size
                    if(effect.hasStarted()) {
                        scale = 1 + 0.2 * Math.sin(Math.PI * progress);
                    }
                    break;
                default:
                    break;
            }
        }
        if(!hidden && !sliding) {
            drawTile(canvas, tile.getValue(), centre(x), centre(y), scale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        engine.effects.advanceAll(Math.max(0, now - lastFrameTime));
        lastFrameTime = now;

        int width = cellSize * engine.columns;
        int height = cellSize * engine.rows;
        boardBackground.setBounds(0, 0, width, height);
        boardBackground.draw(canvas);
        for(int x = 0; x < engine.columns; x++) {
            for(int y = 0; y < engine.rows; y++) {
                drawTile(canvas, 0, centre(x), centre(y), 1);
            }
        }
        for(int x = 0; x < engine.columns; x++) {
            for(int y = 0; y < engine.rows; y++) {
                drawCell(canvas, x, y);
            }
        }

        // Game over fades the board behind a light overlay; the board-wide effect times the fade.
        if(engine.isGameOver()) {
            double fade = 1;
            for(TimedEffect effect : (ArrayList<TimedEffect>) engine.effects.globalQueue) {
                fade = Math.min(1, effect.getProgress());
            }
            overlay.setAlpha((int) (overlayMaxAlpha * fade));
            overlay.setBounds(0, 0, width, height);
            overlay.draw(canvas);
        }

        if(engine.effects.consumeBusy()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onGameBoardStateInvalidate() {
        invalidate();
    }

    @Override
    public void onGameBoardStateResyncTime() {
        lastFrameTime = System.nanoTime();
    }

    @Override
    public void onGameBoardStateUpdateRefreshLastTime(boolean isUpdate) {
        if(isUpdate) {
            lastFrameTime = System.nanoTime();
        }
    }
}
