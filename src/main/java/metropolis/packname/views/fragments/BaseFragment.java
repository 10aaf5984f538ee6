/*
 * Shared parent type for the menu screens, giving each a public KEY string that stays null until
 * the screen sets it.
 */
package metropolis.packname.views.fragments;

import android.support.v4.app.Fragment;

/**
 * Common base of the screens shown in MenuActivity's content area. Each screen sets KEY in
 * onCreateView to its MenuActivity.KEY_LAYOUT_ value, which MenuActivity reads from the back
 * stack.
 */
public class BaseFragment extends Fragment {

	public String KEY;

	public BaseFragment() {
	}
}
