/*
 * Adds nothing to WXCallbackActivity and only gives it this package and name.
 */
package com.Calridex.app.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
