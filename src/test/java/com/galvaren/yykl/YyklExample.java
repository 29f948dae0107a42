/*
 * Runs both modules end to end in one Robolectric test. It renders a poster, opens and cancels the
 * share sheet for the resulting file, then calls JumpToApp's three methods, printing each outcome
 * instead of asserting it. Native graphics mode makes the rendered bitmap hold real pixels.
 */
package com.galvaren.yykl;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.galvaren.yykl.rn.JumpModule;
import com.galvaren.yykl.rn.ShareImageGeneratorModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: calls each method as JavaScript would and prints what its promise received.
 * Its name keeps it out of the normal test run; `mvn test -Dtest=YyklExample` runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YyklExample {

  @Test
  public void run() throws Exception {
    // Granted before any file is written, as ShareImageGeneratorModuleTest also does.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    final AppHost host = new AppHost();
    final ShareImageGeneratorModule share = host.module("ShareImageGenerator");
    // The generic module method infers the target type, so a wrong name or class fails on this
    // line.
    final JumpModule jump = host.module("JumpToApp");

    final AppHost.Result generated = new AppHost.Result();
    // A 180 by 40 text at 10,10 and a 90 by 90 QR code at 200,100, whose far edges at 290 and 190
    // stay inside the 300 by 200 canvas.
    share.generate(JavaOnlyMap.of("width", 300, "height", 200, "backgroundColor", "#ffffff",
      "types", JavaOnlyArray.of(
        JavaOnlyMap.of("type", "text", "x", 10, "y", 10, "width", 180, "height", 40,
          "text", "一元一课", "font-size", 28, "text-align", "left"),
        JavaOnlyMap.of("type", "qrcode", "x", 200, "y", 100, "width", 90, "height", 90,
          "text", "https://example.com/yykl"))), generated);
    // await is needed because generate settles its promise on GenerateImage.pool.
    System.out.println("ShareImageGenerator.generate -> " + generated.await());

    final AppHost.Result shared = new AppHost.Result();
    // If generate was rejected, value is null and share rejects it as an empty path.
    share.share((String) generated.value, shared);
    // The test runs on the UI thread, so runOnUiThread has already shown the sheet and the latest
    // dialog is the share sheet.
    final ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lly_share_container);
    for (int i = 0; i < items.getChildCount(); i++) {
      System.out.println("share sheet entry: " + ((TextView) items.getChildAt(i).findViewById(R.id.share_name)).getText());
    }
    // The click runs on this thread and resolves with "cancel" at once, so shared needs no await.
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
    System.out.println("ShareImageGenerator.share -> " + shared);

    final AppHost.Result canLanch = new AppHost.Result();
    // Printed without await, as JumpModuleTest also reads these results right after the call.
    jump.canLanch("https://example.com", canLanch);
    System.out.println("JumpToApp.canLanch -> " + canLanch);

    final AppHost.Result lanch = new AppHost.Result();
    jump.lanch(JavaOnlyMap.of("url", "https://example.com"), lanch);
    // getNextStartedActivity gives the intent that lanch started, or null if it started none.
    System.out.println("JumpToApp.lanch -> " + lanch + ", started "
      + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    final AppHost.Result wxxcx = new AppHost.Result();
    // type is included because JumpModuleTest shows that omitting it rejects with 传入参数异常.
    jump.openWXXCX(JavaOnlyMap.of("appId", "wx0000000000000000", "app", "gh_000000000000",
      "path", "pages/index/index", "type", 0), wxxcx);
    System.out.println("JumpToApp.openWXXCX -> " + wxxcx);
  }
}
