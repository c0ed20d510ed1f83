/*
 * Hosts one game on screen. It builds a GameBoardView sized from the arguments and wires the
 * close, undo and replay buttons and the touch area to it. Engine events update the score texts,
 * the undo button and a game-over dialog. Game state goes to SavedDataStorage on pause and on
 * quit, and is loaded back when the view is created and on resume. Achievements, score submission
 * and quitting are passed to the GameFragmentListener the host sets, and an interstitial ad is
 * loaded at creation and on each replay and shown on quit.
 */
package game.ui.fragment;

import app.appinfo.dialog.ConfirmDialog;
import app.appinfo.dialog.GameOverDialog;
import app.engagement.SavedDataStorage;
import app.engagement.SoundPlayer;

import game.board.BoardTouchListener;
import game.board.GameBoardView;
import game.board.GameEngine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatia.babara.puzzle2048.R;
import com.quavatia.babara.puzzle2048.activity.MainActivity;

import java.util.Locale;

/**
 * One object handles engine events, game-over dialog buttons and its own button clicks.
 */
public class GameFragment extends BaseFragment implements GameEngine.GameEventListener, GameOverDialog.GameOverListener, View.OnClickListener {
    private GameBoardView boardView = null;
    private TextView scoreText = null;
    private TextView secondaryScoreText = null;
    private View undoButton = null;
    private TextView highScoreText = null;

    private GameOverDialog gameOverDialog = null;
    private ConfirmDialog confirmDialog = null;

    public interface GameFragmentListener {
        void onGameFragmentUnlockAchievement(int tileValue);
        void onGameFragmentSubmitScore(long score, int gridSize);
        void onGameFragmentQuitGame();
    }
    private GameFragmentListener listener = null;

    /**
     * Needs onCreateView to have run, since undoButton is null before that.
     */
    private void setUndoEnabled(boolean isEnabled) {
        undoButton.setEnabled(isEnabled);
    }

    /**
     * State is saved before the host is told to quit; the ad is shown even when no listener is
     * set.
     */
    private void quitGame() {
        saveState();
        if (listener != null) {
            listener.onGameFragmentQuitGame();
            SoundPlayer.getInstance().playChangeView();
        }
        showAd();
    }

    /**
     * False when the fragment has no context; true only on low-density screens, where the high
     * score text is then hidden.
     */
    private boolean isLowDensity() {
        return getContext() != null &&
                getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW;
    }

    /**
     * Yes callback of the replay confirm dialog; which is ignored.
     */
    private void replayGame(DialogInterface dialog, int which) {
        this.onGameOverReplay();
        dialog.dismiss();
        SoundPlayer.getInstance().playButtonClick();
    }

    /**
     * No callback of the replay confirm dialog: it only dismisses and plays the click sound.
     */
    private static void closeDialogWithClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SoundPlayer.getInstance().playButtonClick();
    }

    /**
     * 그리드를 불러오는 함수
     * 그리드를 단순히 불러오기만 하는 것이 아니라, 종료 전 그리드의 스코어, 최고점 스코어 또한 불러옴
     */
    private void loadState() {
        SavedDataStorage.load(super.getActivity(), boardView.engine);

        // The texts and undo button are refreshed from the engine after loading, so they match the
        // restored game.
        this.setScoreText(boardView.engine.score);
        this.setHighScoreText(boardView.engine.highScore);
        this.setUndoEnabled(boardView.engine.hasUndoHistory());
    }

    private void loadAd() {
        if (this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).loadInterstitialAd();
        }
    }

    private void saveState() {
        SavedDataStorage.save(super.getActivity(), boardView.engine);
    }

    private void showAd() {
        if (this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).showInterstitialAd();
        }
    }

    private void setHighScoreText(long score) {
        // "%1$,d" groups digits by the default locale; for example, 1234567 shows as 1,234,567 in
        // English.
        highScoreText.setText(String.format(Locale.getDefault(),"%1$,d", score));
    }

    private void setScoreText(long score) {
        String result = String.format(Locale.getDefault(),"%1$,d", score);
        scoreText.setText(result);
        // Both score views always show the same text.
        secondaryScoreText.setText(result);
    }

    /**
     * BaseFragment의 추상 메서드
     */
    @Override
    public void onBackPressed() {
        quitGame();
    }

    /**
     * View.OnClickListener의 구현 메서드
     * 각 버튼에 대해 클릭 이벤트 구현
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.game_btn_close:
                quitGame();
                break;
            case R.id.game_btn_undo:
                boardView.undo();
                break;
            case R.id.game_btn_replay:
                // A finished game restarts at once; a running one asks for confirmation first.
                if (boardView.engine.isGameOver()) {
                    onGameOverReplay();
                } else {
                    // 대화 상자가 아직 생성되지 않았다면 생성
                    if (confirmDialog == null) {
                        // Built on the first replay click and reused after that.
                        confirmDialog = new ConfirmDialog(super.getActivity(), R.string.game_over_title,
                                R.string.game_replay_confirm, R.string.yes,
                                this::replayGame,
                                R.string.no,
                                GameFragment::closeDialogWithClick
                        );
                    }
                    // 대화 상자가 생성되어 있지만 보이지 않는 경우 표시
                    if (!confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }
                }
                break;
            default:
                break;
        }
        // Every click, unknown ids included, ends with the click sound.
        SoundPlayer.getInstance().playButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_game, viewGroup, false);

        scoreText = layout.findViewById(R.id.game_text_score);
        secondaryScoreText = layout.findViewById(R.id.game_text_score2);
        highScoreText = layout.findViewById(R.id.game_text_highscore);
        if (isLowDensity()) {
            highScoreText.setVisibility(View.GONE);
        }

        // 뒤로 가기, 실행 취소, 다시 하기 버튼
        undoButton = layout.findViewById(R.id.game_btn_undo);
        undoButton.setOnClickListener(this);
        // Undo starts disabled; loadState below sets it from the engine's history.
        undoButton.setEnabled(false);
        layout.findViewById(R.id.game_btn_replay).setOnClickListener(this);
        layout.findViewById(R.id.game_btn_close).setOnClickListener(this);

        // 보드 크기 설정 (기본 4x4)
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            // Missing keys fall back to a 4 by 4 board and a banner height of 0.
            int countX = bundle.getInt("SquareCountX", 4);
            int countY = bundle.getInt("SquareCountY", 4);
            boardView = new GameBoardView(super.getActivity(), countX, countY, bundle.getInt("BannerHeight", 0), this);
        } else {
            // Without arguments GameBoardView picks its own size.
            boardView = new GameBoardView(super.getActivity(), this);
        }

        // 터치 리스너 설정
        View touchView = layout.findViewById(R.id.game_touch);
        // When the layout has no touch area, swipes are not wired.
        if (touchView != null) {
            touchView.setOnTouchListener(new BoardTouchListener(boardView));
        }

        // 데이터 불러오기 후 그리드 표시
        loadState();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // 뷰에 그리드 추가
        ((ViewGroup)layout.findViewById(R.id.game_holder)).addView(boardView, params);

        // 전면 광고 로드
        loadAd();

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The process may end while the app is in the background, so leaving saves the game too.
        saveState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes back a save made on pause, so it is not restored after this game goes on and ends.
        loadState();
    }

    /**
     * GameEngine.GameEventListener의 구현 메서드
     */
    @Override
    public void onGameBoardEnableUndo(boolean isEnabled) {
        setUndoEnabled(isEnabled);
    }

    @Override
    public void onGameBoardGameOver(long score, long highScore, boolean gameWon) {
        // Falls back to the score view's context when the fragment has none.
        Context context = getContext();
        if (context == null) {
            context = scoreText.getContext();
        }

        if (context != null) {
            // Built once and reused; the third argument marks a score that ties or beats the high
            // score.
            if (gameOverDialog == null) {
                gameOverDialog = new GameOverDialog(context, this);
            }
            gameOverDialog.setScore(score, highScore, score >= highScore);

            // Undo is turned off while the game-over dialog is up.
            setUndoEnabled(false);

            if (!gameOverDialog.isShowing()) {
                gameOverDialog.show();
            }
        }
    }

    @Override
    public void onGameBoardUpdateAchievement(int tileValue) {
        if (listener != null) {
            listener.onGameFragmentUnlockAchievement(tileValue);
        }
    }

    @Override
    public void onGameBoardUpdateHighScore(long score) {
        setHighScoreText(score);
    }

    @Override
    public void onGameBoardUpdateScore(long score) {
        setScoreText(score);
    }

    /**
     * GameOverDialog.GameOverListener의 구현 메서드
     */
    @Override
    public void onGameOverClose() {
    }

    @Override
    public void onGameOverReplay() {
        // Starts a new game on the board view and loads another ad for the next quit.
        boardView.newGame();
        loadAd();
    }

    @Override
    public void onGameOverSubmitScore(long score) {
        if (listener != null) {
            // The grid size sent is the board's column count.
            listener.onGameFragmentSubmitScore(score, boardView.getSquareCountX());
        }
    }

    public void onScoreSubmitCompleted() {
        if (gameOverDialog != null) {
            // Called by the host once submission has finished, to turn the submit button off.
            gameOverDialog.enableSubmitScoreButton(false);
        }
    }

    public void setOnGameFragmentEventListener(GameFragmentListener listener) {
        this.listener = listener;
    }
}
