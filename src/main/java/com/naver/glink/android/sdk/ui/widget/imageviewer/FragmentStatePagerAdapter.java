package com.naver.glink.android.sdk.ui.widget.imageviewer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Implementation of {@link PagerAdapter} that uses a {@link Fragment} to manage each page. This class also handles
 * saving and restoring of fragment's state.
 *
 * <p>When pages are not visible to the user, their entire fragment may be
 * destroyed, only keeping the saved state of that fragment.
 *
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    /**
     * Page fragments and their saved states are both indexed by pager position, with null filling
     * any gap.
     */
    private static final String TAG = "FragmentStatePagerAdapter";
    private static final boolean DEBUG = false;
    private final FragmentManager fragmentManager;

    private FragmentTransaction currentTransaction = null;

    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentPrimaryItem = null;

    /**
     * Constructor
     *
     * @param fragmentManager The FragmentManager with which the Fragments will be added.
     */
    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // One transaction collects every add and remove between startUpdate and finishUpdate, and
        // finishUpdate commits it once.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);

        // If we have a saved state set it now.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                // The saved state must be set before the fragment is added, or it is not applied.
                fragment.setInitialSavedState(fss);
            }
        }

        // Pad with nulls so set(position) stays in range. With size 2 and position 4, three nulls
        // are added and the size becomes 5.
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start out not visible to the user. setPrimaryItem turns this on only for the
        // current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    /**
     * Remove an existing fragment from the pager.  Keeps a saved state of that fragments,
     * which will be set on the fragment next time {@link #instantiateItem(ViewGroup, int)}
     * is called.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // The state is captured now, while the fragment is still attached, because the remove
        // queued below runs at finishUpdate.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        // The position is expected to come from an earlier instantiateItem, so the fragments list
        // already reaches it.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss does not throw if the host state was already saved.
            // executePendingTransactions then runs the adds and removes right away, so page views
            // exist before the pager matches them.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // A bundle is created only when there is something to store, so this returns null when
        // there are no saved states and no added fragments.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is "f" plus the position, for example "f3" for page 3. restoreState
                // parses the digits after the "f".
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are reset even if the bundle has no "states" array.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Every key starting with "f" is read as a fragment key. "states" does not match,
                // and a suffix that is not a number makes parseInt throw.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Only the menu visibility is reset here. setPrimaryItem makes the current
                        // page visible again.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
