package com.meizu.creator.commons.extend.module.base;

import android.support.v4.app.Fragment;

/**
 * Base of the creator's fragments.
 */
public abstract class BaseFragment extends Fragment {
}
