/*
 * Inherits all of the share callback activity's behaviour and adds no members.
 */
package com.valrador.camera3d;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
