// Stand-in for rxlifecycle2's RxFragment: the served artifact is built on the old support library,
// which isn't served; this one is an androidx Fragment. The app binds no streams to it.
package com.trello.rxlifecycle2.components.support;

import androidx.fragment.app.Fragment;

public abstract class RxFragment extends Fragment {
}
