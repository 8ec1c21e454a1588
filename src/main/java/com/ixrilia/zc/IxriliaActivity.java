package com.ixrilia.zc;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import java.util.logging.Logger;

/**
 * IxriliaActivity is an activity class for ixrilia
 * 
 */
public class IxriliaActivity extends Activity {
    /** Activity tag **/
    private static final String TAG = IxriliaActivity.class.getSimpleName();

    /** debug logger **/
    private static final Logger log_ = Logger.getLogger(TAG);
    static {
        // Routes records to the global logger; a null level means the level is inherited from that
        // parent.
        log_.setParent(Logger.getLogger("global"));
        log_.setLevel(null);
    }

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
        // Adapters get the event first; the normal Activity dispatch runs only when no adapter
        // consumed it.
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
        // Same order as key events: the framework sees the motion event only if every adapter
        // returned false.
        return dispatchGenericMotionEventToAdapter(event) ? true : super
            .dispatchGenericMotionEvent(event);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        // Registers this activity as current before the framework resume, so code run during
        // resume can already find it.
        IxriliaActivityManager.setActivity(this);
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        // The check dialog is dismissed and the activity deregistered before the framework pause,
        // so nothing shows a dialog on a paused activity.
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
            // Id 61441 is the only id this class builds itself; any other id falls through to the
            // framework.
            dialog = HidDeviceCheckDialog.create(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
