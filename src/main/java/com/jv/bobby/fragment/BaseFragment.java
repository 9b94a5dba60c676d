/*
 * Base fragment whose refresh() does nothing unless a subclass overrides it.
 */
package com.jv.bobby.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /*
     * Public methods
     */

    public void refresh() {}

}
