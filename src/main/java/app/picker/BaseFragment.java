package app.picker;

import androidx.fragment.app.Fragment;

/**
 * A screen part that its activity asks first when Back is pressed.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns true when the activity may handle Back itself.
     */
    public boolean handleBackPressed() {
        return true;
    }
}
