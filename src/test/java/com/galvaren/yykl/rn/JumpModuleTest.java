/*
 * Checks JumpToApp's three methods and WXEntryActivity by the results they settle, reading each
 * result right after the call without awaiting. Robolectric's shadows provide the installed
 * activities and record startActivity, so tests register components and intent filters and read
 * back the intents that were started.
 */
package com.galvaren.yykl.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.galvaren.yykl.AppHost;
import com.galvaren.yykl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JumpModuleTest {
  private final Application application = RuntimeEnvironment.getApplication();
  private JumpModule module;

  @Before
  public void setUp() {
    // A new AppHost per test gives each test its own context and module instance.
    module = new AppHost().module("JumpToApp");
  }

  private AppHost.Result canLanch(String url) {
    final AppHost.Result result = new AppHost.Result();
    module.canLanch(url, result);
    return result;
  }

  private AppHost.Result lanch(Object... info) {
    final AppHost.Result result = new AppHost.Result();
    module.lanch(JavaOnlyMap.of(info), result);
    return result;
  }

  private AppHost.Result openWXXCX(Object... info) {
    final AppHost.Result result = new AppHost.Result();
    module.openWXXCX(JavaOnlyMap.of(info), result);
    return result;
  }

  @Test
  public void canLanchAnswersWhetherAnInstalledActivityHandlesTheUrl() throws Exception {
    final ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
    // CATEGORY_DEFAULT is needed because implicit activity intents only match filters that declare
    // it.
    final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addDataScheme("yykl");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // Once registered on the shadow package manager, a VIEW intent with a yykl: URI resolves to
    // this activity.
    shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, filter);

    // The registered scheme answers true and an unknown one false, while an empty url is rejected
    // with 500 instead of answered.
    assertEquals(true, canLanch("yykl://home").value);
    assertEquals(false, canLanch("nobody://home").value);
    assertEquals("500", canLanch("").code);
  }

  @Test
  public void lanchStartsAViewOfTheUrlInANewTaskWhateverTheFlag() {
    assertEquals("success", lanch("url", "yykl://home").value);
    Intent started = shadowOf(application).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("yykl://home", started.getDataString());
    // Comparing the whole flags value expects NEW_TASK to be the only flag set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

    // Flag 0 and flag 1 each produce the same flags as omitting the flag.
    lanch("url", "yykl://home", "flag", 0);
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(application).getNextStartedActivity().getFlags());

    assertEquals("success", lanch("url", "yykl://home", "flag", 1).value);
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(application).getNextStartedActivity().getFlags());
  }

  @Test
  public void lanchRejectsAMissingOrEmptyUrlAndOneNoActivityHandles() {
    // A map with no url key is expected to reject just as an empty url does.
    assertEquals("500", lanch("flag", 0).code);
    assertEquals("500", lanch("url", "").code);

    // checkActivities(true) makes startActivity throw when nothing resolves the intent, so an
    // unhandled url now leads to a 500 rejection.
    shadowOf(application).checkActivities(true);
    assertEquals("500", lanch("url", "nobody://home").code);
  }

  @Test
  public void openWXXCXRejectsMissingArgumentsAndAnAbsentWeChat() {
    // Without type the call rejects with the argument message. With all four keys it fails to
    // open, since no WeChat app is installed here.
    final AppHost.Result missing = openWXXCX("appId", "wx123", "app", "gh_1", "path", "pages/index");
    assertEquals("传入参数异常", missing.message);

    final AppHost.Result absent = openWXXCX("appId", "wx123", "app", "gh_1", "path", "pages/index", "type", 0);
    assertEquals("打开小程序失败", absent.message);
  }

  @Test
  public void wxEntryActivityResolvesTheKeptPromiseWithTheMiniProgramsReply() {
    // The reply is written into a bundle with toBundle and a wx_token_key entry is added, then
    // MMessageActV2.send addresses it to this app's WXEntryActivity.
    final WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
    resp.extMsg = "{\"paid\":true}";
    final MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = application.getPackageName();
    args.targetClassName = WXEntryActivity.class.getName();
    args.bundle = new Bundle();
    resp.toBundle(args.bundle);
    args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
    // send only starts an activity, which the application shadow records. The intent is fetched
    // below and used to create WXEntryActivity.
    assertTrue(MMessageActV2.send(application, args));

    final AppHost.Result result = new AppHost.Result();
    // Set after send and before the activity is created, so onResp finds a pending promise.
    JumpModule.promise = result;
    // create() runs onCreate, which handles the intent synchronously, so the assertions need no
    // wait.
    final WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
      shadowOf(application).getNextStartedActivity()).create().get();

    assertEquals("{\"paid\":true}", result.value);
    // finish runs after resolving, so the activity is finishing and the promise was resolved, not
    // rejected.
    assertTrue(activity.isFinishing());
    assertEquals(null, result.code);
  }
}
