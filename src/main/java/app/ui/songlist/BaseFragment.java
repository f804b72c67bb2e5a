package app.ui.songlist;

import support.fragment.app.SupportFragment;

/**
 * Shared parent of the song list fragments. It adds no members to SupportFragment.
 */
public class BaseFragment extends SupportFragment {
}
