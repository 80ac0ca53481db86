/*
 * Android activity that adds nothing to the inherited WXCallbackActivity behavior.
 */
package com.rallemex.weight.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
