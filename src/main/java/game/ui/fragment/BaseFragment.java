/*
 * Fragment base that makes each screen handle the back button through onBackPressed.
 */
package game.ui.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract void onBackPressed();
}
