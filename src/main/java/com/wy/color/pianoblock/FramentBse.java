/*
 * Support-library Fragment base that adds only a package-visible ListView field.
 */
package com.wy.color.pianoblock;

import android.support.v4.app.Fragment;
import android.widget.ListView;

public class FramentBse extends Fragment {
    ListView listview;
}
