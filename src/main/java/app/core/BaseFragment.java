/*
 * An empty subclass of the AndroidX Fragment that adds no behavior.
 */
package app.core;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
