/*
 * Holds the default loading-animation frame ids that LoadingDialog.showDefaultLoading passes as
 * its frames.
 */
package com.valrador.loginsdk.widget;

import com.valrador.loginsdk.ResourceIds;

public class LoadingFrames {

    /**
     * Twelve drawable ids, listed in frame order from 01 to 12.
     */
    public static final int[] loadingFrames = {ResourceIds.Drawable2.login_loading_01,
    ResourceIds.Drawable2.login_loading_02,
    ResourceIds.Drawable2.login_loading_03,
    ResourceIds.Drawable2.login_loading_04,
    ResourceIds.Drawable2.login_loading_05,
    ResourceIds.Drawable2.login_loading_06,
    ResourceIds.Drawable2.login_loading_07,
    ResourceIds.Drawable2.login_loading_08,
    ResourceIds.Drawable2.login_loading_09,
    ResourceIds.Drawable2.login_loading_10,
    ResourceIds.Drawable2.login_loading_11,
    ResourceIds.Drawable2.login_loading_12};
}
