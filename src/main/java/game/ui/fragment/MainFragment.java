/*
 * Home screen. It inflates the start layout, wires the new game, high score, tutorial and sign-in
 * buttons, shows the menu panel, and hides or shows the sign-in button by sign-in state. Button
 * actions go to the MainFragmentListener the host sets. That listener must be set before
 * onCreateView for the sign-in button to match the state. Back reveals a hidden menu with an
 * animation, or otherwise asks the host to quit.
 */
package game.ui.fragment;

import app.appinfo.dialog.ConfirmDialog;
import app.appinfo.dialog.TutorialDialog;
import app.engagement.SoundPlayer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.quavatia.babara.puzzle2048.R;

/**
 * 홈 화면 레이아웃
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private View menuView = null;
    private View titleView = null;

    private Button signInButton = null;
    private Animation openingAnimation = null;

    public interface MainFragmentListener {
        boolean onMainFragmentIsSignedIn();
        void onMainFragmentSignInOut();
        void onMainFragmentPlayGame(int column, int row);
        void onMainFragmentLeaderboard();
        void onMainFragmentQuit();
    }
    private MainFragmentListener listener = null;

    /**
     * Yes callback of the sign-out dialog, which is shown only after the listener was checked.
     */
    private void signOutAndDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onMainFragmentSignInOut();
        SoundPlayer.getInstance().playButtonClick();
    }

    /**
     * No callback of the sign-out dialog: it only dismisses and plays the click sound.
     */
    private static void dismissAndClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SoundPlayer.getInstance().playButtonClick();
    }

    /**
     * A signed-in player must confirm before signing out; a signed-out one goes to sign-in
     * directly; with no listener nothing happens.
     */
    private void confirmSignInOut() {
        if (listener != null) {
            if (listener.onMainFragmentIsSignedIn()) {
                ConfirmDialog.show(super.getActivity(), R.string.game_over_title,
                        R.string.login_signout, R.string.yes,
                        this::signOutAndDismiss,
                        R.string.no,
                        MainFragment::dismissAndClick);
            } else {
                listener.onMainFragmentSignInOut();
            }
        }
    }

    private void playGame(int columns, int rows) {
        if (listener != null) {
            listener.onMainFragmentPlayGame(columns, rows);
        }
    }

    private void openLeaderboard() {
        if (listener != null) {
            listener.onMainFragmentLeaderboard();
        }
    }

    /**
     * Acts only while the menu is hidden, so an open menu's animation is not restarted.
     */
    private void showMenu(boolean isAnimation) {
        if (menuView.getVisibility() != View.VISIBLE) {
            menuView.setVisibility(View.VISIBLE);
            if (isAnimation) {
                menuView.startAnimation(openingAnimation);
            }
        }
    }

    /**
     * BaseFragment의 추상 메서드
     */
    @Override
    public void onBackPressed() {
        // A hidden menu is shown first; back quits only when the menu is already visible.
        if (menuView.getVisibility() != View.VISIBLE) {
            showMenu(true);
            SoundPlayer.getInstance().playMenu();
        } else if (listener != null) {
            listener.onMainFragmentQuit();
        }
    }

    /**
     * View.OnClickListener의 구현 메서드
     * 각 버튼에 대해 클릭 이벤트 구현
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.start_btn_new:
                // New game is always 4 by 4; this case and the leaderboard return without the
                // click sound, while sign-in and tutorial fall through to it.
                playGame(4, 4);
                return;
            case R.id.start_btn_highscores:
                openLeaderboard();
                return;
            case R.id.start_btn_signinout:
                confirmSignInOut();
                break;
            case R.id.start_btn_tut:
                (new TutorialDialog(this.getActivity())).show();
                break;
            default:
                // Unknown ids play no sound.
                return;
        }
        SoundPlayer.getInstance().playButtonClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The opening animation is loaded once here and reused by every showMenu call.
        super.onCreate(savedInstanceState);
        // 애니메이션 로드
        openingAnimation = AnimationUtils.loadAnimation(super.getActivity(), R.anim.slide_in_up_short);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View layout = layoutInflater.inflate(R.layout.fragment_start, viewGroup, false);

        titleView = layout.findViewById(R.id.start_text_title);
        menuView = layout.findViewById(R.id.start_panel);

        // 버튼 설정 : 게임 시작, 하이스코어, 튜토리얼, 로그인/아웃
        layout.findViewById(R.id.start_btn_new).setOnClickListener(this);
        layout.findViewById(R.id.start_btn_highscores).setOnClickListener(this);
        layout.findViewById(R.id.start_btn_tut).setOnClickListener(this);
        signInButton = layout.findViewById(R.id.start_btn_signinout);
        signInButton.setOnClickListener(this);

        // 사인인, 사인아웃에 따라서 버튼 표시 갱신
        if (listener != null) {
            // With no listener yet, the sign-in button keeps its layout state.
            if (listener.onMainFragmentIsSignedIn()) {
                onSignedIn();
            } else {
                onSignedOut();
            }
        }

        // The panel is shown without animation on creation.
        showMenu(false);

        return layout;
    }

    /**
     * 플레이어가 로그인 했을 때 호출되는 함수
     */
    public void onSignedIn() {
        // Needs the view built, since signInButton is set in onCreateView.
        signInButton.setVisibility(View.GONE);
    }

    /**
     * 플레이어가 로그아웃 했을 때 호출되는 함수
     */
    public void onSignedOut() {
        signInButton.setVisibility(View.VISIBLE);           // 로그인 버튼 (로그아웃 상태의 버튼 표시)
        signInButton.setText(R.string.login_signin);         // "로그인" 텍스트
    }

    public void setOnMainFragmentEventListener(MainFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Loads fresh animations on each call and needs the views from onCreateView.
     */
    public void startOpeningAnimation() {
        titleView.startAnimation(AnimationUtils.loadAnimation(super.getActivity(), R.anim.slide_in_down));
        menuView.startAnimation(AnimationUtils.loadAnimation(super.getActivity(), R.anim.slide_in_down));
    }
}
