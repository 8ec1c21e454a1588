package com.ixrilia.zc;

import android.app.Dialog;
import android.app.ListActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

/**
 * IxriliaListActivity is a list activity class for ixrilia
 * 
 */
public class IxriliaListActivity extends ListActivity {
    /** Activity tag **/
    private static final String TAG = IxriliaListActivity.class.getSimpleName();

    /** hid event adapter manager **/
    private static final HidEventAdapterManager manager_ =
        HidEventAdapterManager.getInstance();

    /**
     * dispatches key event to hid event adapter
     * @param event key event
     * @return true if any hid event adapter handled the key event
     */
    protected boolean dispatchKeyEventToAdapter(final KeyEvent event) {
        return manager_.dispatchKeyEvent(event);
    }

    /**
     * {@inheritDoc}
     * 
     * Dispatches key event to hid event adapter
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Adapters first; the list activity's own dispatch runs only when no adapter handled the
        // key.
        return dispatchKeyEventToAdapter(event) ? true : super
            .dispatchKeyEvent(event);
    }

    /**
     * dispatches generic motion event to hid event adapter
     * @param event generic motion event
     * @return true if any hid event adapter handled the generic motion event
     */
    protected boolean dispatchGenericMotionEventToAdapter(
        final MotionEvent event) {
        return manager_.dispatchGenericMotionEvent(event);
    }

    /**
     * {@inheritDoc}
     * 
     * Dispatches generic motion event to hid event adapter
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        // Motion events reach the framework only if no adapter consumed them.
        return dispatchGenericMotionEventToAdapter(event) ? true : super
            .dispatchGenericMotionEvent(event);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        // Must run before super.onResume so the activity is registered while resuming.
        IxriliaActivityManager.setActivity(this);
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        // Dismiss the check dialog and clear the current activity while this one is still valid,
        // then let the framework pause.
        HidDeviceCheckDialog.requestDismiss();
        IxriliaActivityManager.setActivity(null);
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        // hid device check dialog
        case 61441:
            // Dialog id 61441 is handled here; all others go to ListActivity.
            dialog = HidDeviceCheckDialog.create(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
