package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.AndroidHidEventAdapterManagerImpl;

import java.util.List;

/**
 * HidEventAdapterManager handles key and motion events and delegate the
 * handling of those ones to its hid adapter structure.
 * 
 */
public abstract class HidEventAdapterManager {

    /** singleton of adapter manager **/
    private static final HidEventAdapterManager singleton_;

    static {
        singleton_ = new AndroidHidEventAdapterManagerImpl();
    }

    /**
     * returns singleton
     * @return singleton
     */
    public static HidEventAdapterManager getInstance() {
        return singleton_;
    }

    /**
     * dispatches key event to hid adapter
     * @param event event
     * @return true if adapter handled the event
     */
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Events without FLAG_FROM_SYSTEM never reach the adapters and report unhandled.
        if ((event.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) == 0) {
            return false;
        }
        boolean ret = false;
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN: {
            final List<IHidEventAdapter> adapters = getAdapters();
            // Locks the list itself, which getAdapters must return uncopied, so registration
            // changes cannot interleave with the loop.
            synchronized (adapters) {
                // Every adapter sees the event even after one handles it; the result is true if
                // any returned true.
                for (int i = 0, size = adapters.size(); i < size; ++i) {
                    ret |=
                        adapters.get(i).onKeyDown(event.getKeyCode(),
                            event);
                }
            }
            return ret;
        }
        case KeyEvent.ACTION_UP: {
            final List<IHidEventAdapter> adapters = getAdapters();
            synchronized (adapters) {
                for (int i = 0, size = adapters.size(); i < size; ++i) {
                    ret |=
                        adapters.get(i).onKeyUp(event.getKeyCode(), event);
                }
            }
            return ret;
        }
        default:
            // Actions other than down and up, such as ACTION_MULTIPLE, are always reported
            // unhandled.
            return false;
        }
    }

    /**
     * dispatches motion event to hid adapter
     * @param event motion event
     * @return true if adapter handled the motion
     */
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        boolean ret = false;
        final List<IHidEventAdapter> adapters = getAdapters();
        synchronized (adapters) {
            for (int i = 0, size = adapters.size(); i < size; ++i) {
                // No source-flag filter here, unlike key events; all adapters are called and
                // results OR-ed.
                ret |= adapters.get(i).onGenericMotionEvent(event);
            }
        }
        return ret;
    }

    /**
     * hid adapters. Notice that implementation class must return original list
     * not a copy. Then, reflects adapter registry to the list.
     * @return adapters
     */
    protected abstract List<IHidEventAdapter> getAdapters();
}
