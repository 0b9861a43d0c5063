// Stand-in for the helper SDK's BaseFragment, not the real library.
package com.eunut.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; the app only uses support Fragment members.
 */
public class BaseFragment extends Fragment {
}
