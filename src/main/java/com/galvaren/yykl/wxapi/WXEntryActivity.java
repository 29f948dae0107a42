/*
 * Receives WeChat's callback intent. onCreate passes it to the SDK's handleIntent with this
 * activity as handler, onResp settles any pending mini-program promise, and the activity then
 * finishes.
 */
package com.galvaren.yykl.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galvaren.yykl.rn.JumpModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with its reply; a mini program's reply settles the promise that
 * JumpModule.openWXXCX kept.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
  }

  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    // Clearing the static field after resolving means a second reply cannot settle the same
    // promise. Other response types, or a null promise, just finish.
    if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM && JumpModule.promise != null) {
      // The type check above makes this cast hold. extMsg reaches JavaScript unchanged, as in the
      // test's {"paid":true}.
      JumpModule.promise.resolve(((WXLaunchMiniProgram.Resp) resp).extMsg);
      JumpModule.promise = null;
    }
    finish();
  }
}
