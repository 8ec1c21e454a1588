package com.valrador.camera3d.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of the app's fragments; context is the host activity from onAttach on.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null before onAttach. It is not cleared on detach, so afterwards it still points at the
        // old activity.
        context = activity;
    }
}
