/*
 * Keeps its own list of fragments, separate from FragmentManager's back stack, and shows its last
 * entry in the container identified by contentId by replacing whatever is there. push appends a
 * fragment and shows it, except that a second detail fragment of the same type is handled as a
 * back step. pop drops the last entry and shows the new last one. The list and the
 * animationInProgress flag are both static, so every instance shares them. Both methods do nothing
 * while the flag is set, and setAnimationInProgressTimed clears it 450 ms after each transition.
 */
package metropolis.packname.views.fragments;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.LinkedList;

import metropolis.packname.R;

public class FragmentBackStack {
	public static final String TAG = FragmentBackStack.class.getSimpleName();
	
	/**
	 * Also read by other screens (ParkingViewFragment checks it before navigating), so one
	 * transition blocks pushes, pops and those clicks until the timer clears it.
	 */
	private static boolean animationInProgress = false;
	protected FragmentActivity fragmentActivity;
	protected int contentId;
	protected FragmentManager fragmentManager;
	/**
	 * Static, so creating another FragmentBackStack replaces the list that every existing instance
	 * sees.
	 */
	protected static LinkedList<BaseFragment> backStack;

	/**
	 * A fresh list is installed here, so entries pushed earlier through any instance are
	 * discarded.
	 */
	public FragmentBackStack(FragmentActivity fragmentActivity, int contentId) {
		setFragmentActivity(fragmentActivity);
		setBackStack(new LinkedList<BaseFragment>());
		setFragmentManager(fragmentActivity.getSupportFragmentManager());
		setContentId(contentId);
	}
	
	public void push(BaseFragment fragment, boolean clearBackStack) {
		Log.d(TAG, "push AnimationInProgress " + animationInProgress);
		
		// A call made during the 450 ms lock is dropped, not queued.
		if (!isAnimationInProgress()) {
			// Clearing happens before the duplicate check, so with clearBackStack true the
			// fragment is added even if it was already in the list.
			if (clearBackStack) {
				clear();
			}
			// contains compares with equals, so pushing a fragment already in the list does
			// nothing and leaves the flag untouched.
			if (!backStack.contains(fragment)) {
				animationInProgress = true;
				// Example: pushing infoB onto [list, infoA] adds it, because index 0 is not an
				// info fragment; pushing infoC onto [list, infoA, infoB] finds infoA at size-2,
				// drops infoB and shows infoA again, and infoC is never added.
				if (fragment instanceof DiscountInfoViewFragment) {
					if (backStack.size() > 1) {
						if (backStack.get(backStack.size()-2) instanceof DiscountInfoViewFragment) {
							backStack.remove(backStack.size()-1);
							// contorno discountinfoview, back sulla lista
							BaseFragment fragmentBack = backStack.getLast();
							
							FragmentTransaction ft = fragmentManager.beginTransaction();
							fragmentBack.onCreateAnimation(R.anim.in_from_left, false, R.anim.out_to_right);
							ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
							ft.replace(contentId, fragmentBack);
							ft.commitAllowingStateLoss();
							
							// The flag is already true here; this call schedules the timer that
							// clears it.
							setAnimationInProgressTimed();
							return;
						}
					}
				} else if (fragment instanceof TenantViewFragment) {
					// Same back-step rule as above, applied to TenantViewFragment.
					if (backStack.size() > 1) {
						if (backStack.get(backStack.size()-2) instanceof TenantViewFragment) {
							backStack.remove(backStack.size()-1);
							// contorno tenantview, back sulla lista
							BaseFragment fragmentBack = backStack.getLast();
							
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
							fragmentBack.onCreateAnimation(R.anim.in_from_left, false, R.anim.out_to_right);
							ft.replace(contentId, fragmentBack);
							ft.commitAllowingStateLoss();
							
							setAnimationInProgressTimed();
							return;
						}
					}
				} 
				
				backStack.add(fragment);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// A clearing push gets no custom animation, so a new root screen appears without a
				// slide.
				if(!clearBackStack){
					ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
					fragment.onCreateAnimation(R.anim.in_from_left, false, R.anim.out_to_right);
				}
				ft.replace(contentId, fragment);
				// Like the other paths, a push after the activity has saved its state still runs.
				ft.commitAllowingStateLoss();
				setAnimationInProgressTimed();
			}
		}
	}
	
	public void pop() {
		Log.d(TAG, "pop AnimationInProgress " + animationInProgress);
		
		// Set before any work so that a second tap arriving during this method is rejected.
		if (!isAnimationInProgress()) {
			animationInProgress = true;
			
			// Example: with [home, list, info], info is removed and list is shown sliding in from
			// the left.
			if (!isEmpty()) {
				backStack.removeLast();
			}
			BaseFragment fragment = backStack.getLast();
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
			ft.replace(contentId, fragment);
			ft.commitAllowingStateLoss();
			// For these two types the transaction is run at once instead of later on the main
			// thread.
			if (fragment instanceof TenantViewFragment) {
				fragmentManager.executePendingTransactions();
			} else if (fragment instanceof DiscountInfoViewFragment) {
				fragmentManager.executePendingTransactions();
			}
			setAnimationInProgressTimed();
		}
	}
	
	public void clear() {
		backStack.clear();
	}
	
	public int size() {
		return backStack.size();
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	/**
	 * Position 0 is the oldest entry; push and pop show the last one.
	 */
	public BaseFragment get(int position) {
		return backStack.get(position);
	}

	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Returns the shared list itself, so changes made through it affect push and pop.
	 */
	public LinkedList<BaseFragment> getBackStack() {
		return backStack;
	}

	public void setBackStack(LinkedList<BaseFragment> backStack) {
		FragmentBackStack.backStack = backStack;
	}

	public static void setAnimationInProgress(boolean animationInProgress) {
		FragmentBackStack.animationInProgress = animationInProgress;
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, normally the main thread.
	 */
	public static synchronized void setAnimationInProgressTimed() {
		animationInProgress = true;
		Log.d(TAG, "AnimationInProgress " + animationInProgress);
		final Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setAnimationInProgress(false);
				Log.d(TAG, "AnimationInProgress " + animationInProgress);
			}
		}, 450);
	}

	/**
	 * Also prints the flag to standard output on every check.
	 */
	public static boolean isAnimationInProgress() {
		System.out.println(animationInProgress);
		return animationInProgress;
	}
}
