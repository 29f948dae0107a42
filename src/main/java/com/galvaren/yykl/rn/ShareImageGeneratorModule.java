/*
 * Exposes two JavaScript calls for posters. generate reads width, height, an optional
 * backgroundColor and a types array into a GenerateImage.Builder, renders on GenerateImage.pool,
 * writes the bitmap as a PNG under Commons.SHARE_CACHE_PATH and resolves with that file's path.
 * share takes such a path and, on the UI thread, opens a SharePopupWindow whose callbacks send an
 * ACTION_SEND image intent and settle the promise. JavaScript links the two calls by passing the
 * path that generate resolves into share.
 */
package com.galvaren.yykl.rn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.galvaren.yykl.component.IShareHandle;
import com.galvaren.yykl.component.SharePopupWindow;
import com.galvaren.yykl.utils.Commons;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Exposed to JavaScript as "ShareImageGenerator" for rendering a poster to a PNG file and sharing
 * it through the share sheet.
 */
public class ShareImageGeneratorModule extends ReactContextBaseJavaModule {

  /**
   * Set from the ReactApplicationContext in the constructor, so views, cache clean-up and
   * rendering all use the application context, not an activity.
   */
  private Context context;

  public ShareImageGeneratorModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript finds the module under this key in NativeModules, and AppHost.module matches
    // against it.
    return "ShareImageGenerator";
  }

  /**
   * Draws off the main thread and resolves with the PNG's path; the file name is the md5 of the
   * request, so the same request gives the same file.
   */
  @ReactMethod
  public void generate(final ReadableMap info, final Promise promise) {
    // The whole job runs on the shared pool, because draw blocks on image downloads. That covers
    // clean-up, file writing and settling the promise.
    GenerateImage.pool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          Commons.deleteExpireFiles(context);
          // getInt on a missing width or height throws, and the catch below turns that into a 500
          // rejection.
          final GenerateImage.Builder builder =
            GenerateImage.create(context, info.getInt("width"), info.getInt("height"));
          if(info.hasKey("backgroundColor")) {
            builder.backgroundColor(info.getString("backgroundColor"));
          }
          // A request without types fails here or at types.size(), so nothing is drawn and the
          // promise is rejected with 500.
          final ReadableArray types = info.getArray("types");
          // Items are added in array order and become layout children in that order, so a later
          // item is drawn over an earlier one where they overlap.
          for (int i = 0; i < types.size(); i++) {
            builder.addType(types.getMap(i));
          }
          final Bitmap bitmap = builder.build().draw();

          final File folder = new File(Commons.SHARE_CACHE_PATH);
          // The boolean from mkdirs is ignored. If the folder cannot be made, the FileOutputStream
          // below throws and the promise is rejected.
          folder.mkdirs();
          // A file that already has this name is overwritten, because FileOutputStream truncates
          // by default.
          final File file = new File(folder, Commons.md5(info.toString()) + ".png");
          final FileOutputStream out = new FileOutputStream(file);
          // The stream is closed even if compress throws. The quality argument of 100 has no
          // effect on lossless PNG.
          try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          } finally {
            out.close();
          }
          promise.resolve(file.getAbsolutePath());
        } catch (Exception e) {
          Log.e("yykl", "生成分享图片失败", e);
          promise.reject("500", "生成分享图片失败:" + e.getMessage());
        }
      }
    });
  }

  @ReactMethod
  public void share(String path, final Promise promise) {
    final Activity activity = getCurrentActivity();
    // The path is checked before the activity, so an empty or null path rejects even with no page
    // in front. Neither check opens the file.
    if(TextUtils.isEmpty(path)) {
      promise.reject("500", "传入的图片路径为空");
      return;
    }
    if(activity == null) {
      promise.reject("500", "当前没有可用的页面");
      return;
    }
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/png");
    // The stream extra is a file URI built straight from the given path. The tests compare it with
    // Uri.fromFile of the same path.
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
    // The popup is a window, so it is created and shown on the activity's UI thread whatever
    // thread this method was called on.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Cancelling resolves with "cancel", while choosing a target or the chooser resolves with
        // "success" after starting the activity.
        new SharePopupWindow(activity, new IShareHandle() {
          @Override
          public void hideHandle() {
            promise.resolve("cancel");
          }

          @Override
          public void shareHandle(String pkg, String cls) {
            // An explicit component sends the intent to that package and class without asking the
            // system to pick a handler.
            intent.setComponent(new ComponentName(pkg, cls));
            activity.startActivity(intent);
            promise.resolve("success");
          }

          @Override
          public void otherShareHandle() {
            activity.startActivity(Intent.createChooser(intent, null));
            promise.resolve("success");
          }
        }).show();
      }
    });
  }
}
