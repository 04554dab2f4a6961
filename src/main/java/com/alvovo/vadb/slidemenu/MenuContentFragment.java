package com.alvovo.vadb.slidemenu;

import android.support.v4.app.Fragment;

/**
 * A content page of the help screen's sliding menu, as SlidingHelpMenu holds it.
 */
public class MenuContentFragment extends Fragment {
}
