package app.ui.songlist;

import android.support.v4.app.Fragment;

/**
 * Shared parent of the song list fragments. It adds no members to Fragment.
 */
public class BaseFragment extends Fragment {
}
