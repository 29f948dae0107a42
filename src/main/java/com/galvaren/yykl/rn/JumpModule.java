/*
 * React Native bridge module, exposed to JavaScript as "JumpToApp", that opens other apps from
 * URLs and launches mini programs through IWXAPI. canLanch resolves whether a VIEW intent for the
 * URL has a real handler, and lanch starts that intent from the application context. openWXXCX
 * validates four keys, builds a mini-program launch request and sends it. Input errors and
 * failures reject the caller's promise with code "500".
 */
package com.galvaren.yykl.rn;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class JumpModule extends ReactContextBaseJavaModule {

  /**
   * Static and shared: the latest successful openWXXCX call stores its promise here without
   * settling it, and each later call replaces it.
   */
  static public Promise promise;

  private Context context;

  public JumpModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return "JumpToApp";
  }

  @ReactMethod
  public void canLanch(String url, Promise p) {
    // Null or empty URLs reject at once; nothing is resolved on the package manager.
    if(TextUtils.isEmpty(url)) {
      p.reject("500", "传入的跳转URL为空");
    } else {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      // resolveActivity returns null when no activity handles the URL.
      final ComponentName componentName = intent.resolveActivity(context.getPackageManager());
      // A match on the platform's fallback activity also counts as not launchable, so only a real
      // handler resolves true.
      final boolean canLanch = (componentName != null &&
        !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString()));
      p.resolve(canLanch);
    }
  }

  @ReactMethod
  public void lanch(ReadableMap lanchInfo, Promise p) {
    // A missing url key and an empty url value reject with different messages.
    if(!lanchInfo.hasKey("url")) {
      p.reject("500", "传入参数中未包含跳转URL");
    } else {
      final String url = lanchInfo.getString("url");
      if(TextUtils.isEmpty(url)) {
        p.reject("500", "传入参数URL为空");
      } else {
        int flag = 0;
        if(lanchInfo.hasKey("flag")) {
          flag = lanchInfo.getInt("flag");
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The application context needs NEW_TASK to start an activity, whatever the flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          // If no activity matches, the promise is rejected and the method returns before
          // resolving "success".
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          p.reject("500", "未找到可打开该URL的应用");
          return;
        }
        p.resolve("success");
      }
    }
  }


  @ReactMethod
  public void openWXXCX(ReadableMap lanchInfo, Promise promise) {
    Log.i("yykl", "传入参数为:" + lanchInfo.toString());
    // All four keys are required; if any is absent the promise is rejected before the API object
    // is created.
    if(!(lanchInfo.hasKey("appId") && lanchInfo.hasKey("app") && lanchInfo.hasKey("path") && lanchInfo.hasKey("type"))) {
      promise.reject("500", "传入参数异常");
      return;
    }

    final String appId = lanchInfo.getString("appId");
    // The API object is created with the caller's appId for this request.
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId);

    WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
    launchMiniProgramReq.userName = lanchInfo.getString("app");  // 填小程序原始id
    launchMiniProgramReq.path = lanchInfo.getString("path");                  //拉起小程序页面的可带参路径

    int type = lanchInfo.getInt("type");
    // Type 0 maps to release, type 1 maps to preview, and any other value maps to test.
    int _type = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
    if(type == 0) {
      _type = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    } else if(type == 1) {
      _type = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
    }
    launchMiniProgramReq.miniprogramType = _type;// 可选打开 开发版，体验版和正式版

    // A false return from sendReq rejects at once; on success the promise is only stored, so the
    // caller waits for whatever later settles it.
    if(!wxapi.sendReq(launchMiniProgramReq)) {
      promise.reject("500", "打开小程序失败");
    } else {
      JumpModule.promise = promise;
    }
  }
}
