/*
 * Keeps a stack of fragments shown in one container of an activity, with the main fragment at the
 * bottom, and mirrors every add or remove transaction in that list. New fragments are pushed with
 * a slide animation. Callers can pop back to a given fragment or to the main one, and closing the
 * top fragment finishes the activity once only the main fragment remains. The constructor pushes
 * the main fragment at once, so the list starts with one entry.
 */
package com.talderex.radio.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talderex.radio.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentSwitchManager {
    private String TAG = this.getClass().getName();
    private FragmentActivity fragmentActivity;
    private int containerViewId;
    private Fragment mainFragment;
    private List<Fragment> fragmentList;

    public FragmentSwitchManager(FragmentActivity mainFragmentActivity, int resourceId, Fragment mainFragment) {
        this.fragmentActivity = mainFragmentActivity;
        this.containerViewId = resourceId;
        this.mainFragment = mainFragment;
        this.fragmentList = new ArrayList<>();
        addFragment(mainFragment);
    }

    public void switchToMainFragment() {
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment fragment : fragmentList) {
                if (fragment != mainFragment) {
                    transaction.remove(fragment);
                }
            }
            fragmentList.clear();
        }
        if (!mainFragment.isAdded()) {
            transaction.add(containerViewId, mainFragment);
        }
        transaction.commit();
        // The list is left holding just the main fragment, whether or not it had to be added
        // again.
        fragmentList.add(mainFragment);
    }

    public void switchToFragment(Fragment fragment) {
        if (isFragmentExist(fragment)) {
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // Pops from the top down to the target but not including it: with [main, A, B, C] and
            // target A, C and then B are removed, leaving [main, A]. Walking backward keeps the
            // remaining indices valid as entries are removed; a fragment not in the list changes
            // nothing.
            for (int i = fragmentList.size() - 1; i >= 0; i--) {
                Fragment item = fragmentList.get(i);
                if (item == fragment) {
                    break;
                }
                transaction.remove(item);
                fragmentList.remove(i);
            }
            transaction.commit();
        }
    }

    public boolean isFragmentExist(Fragment fragment) {
        if (fragmentList != null && !fragmentList.isEmpty()) {
            return fragmentList.contains(fragment);
        }
        return false;
    }

    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(containerViewId, fragment);
        transaction.commit();
        fragmentList.add(fragment);
    }

    public void finish() {
        // With at most the main fragment tracked, closing finishes the host activity; otherwise only
        // the most recent fragment is removed.
        if (fragmentList.size() <= 1) {
            fragmentActivity.finish();
        } else {
            finish(fragmentList.get(fragmentList.size() - 1));
        }
    }

    public void finish(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
            // Removal runs in the fragment's own activity's manager, and the entry is dropped from
            // the list only if it is present, so a fragment not tracked here can also be removed.
            transaction.remove(fragment).commit();
            if (fragmentList.contains(fragment)) {
                fragmentList.remove(fragment);
            }
        }
    }

}
