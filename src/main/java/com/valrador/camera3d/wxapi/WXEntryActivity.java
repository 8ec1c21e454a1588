/*
 * Inherits Umeng's WeChat callback activity unchanged and adds no code of its own.
 */
package com.valrador.camera3d.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
