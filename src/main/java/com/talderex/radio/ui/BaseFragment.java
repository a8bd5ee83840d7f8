package com.talderex.radio.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (androidx), the counterpart of BaseActivity for the pages inside
 * the screens.
 */
public class BaseFragment extends Fragment {
}
