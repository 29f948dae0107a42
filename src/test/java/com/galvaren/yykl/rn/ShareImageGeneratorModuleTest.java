/*
 * Checks both methods of ShareImageGeneratorModule under Robolectric with native graphics, so
 * generate writes a real PNG that is decoded and sampled pixel by pixel. A MockWebServer serves or
 * refuses downloads for image items. Registering the QQ component in the package manager makes it
 * a share target. Results from generate are awaited because rendering runs on GenerateImage.pool.
 * The share sheet is read from ShadowDialog right after the call, since share shows it on the test
 * thread.
 */
package com.galvaren.yykl.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.galvaren.yykl.AppHost;
import com.galvaren.yykl.R;
import com.galvaren.yykl.utils.Commons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageGeneratorModuleTest {
  /**
   * With this component registered the sheet lists a QQ entry. Without it only the 更多 entry
   * appears.
   */
  private static final ComponentName QQ =
    new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

  /**
   * Started in setUp and shut down in tearDown, so each test gets its own port and response queue.
   */
  private final MockWebServer server = new MockWebServer();
  private AppHost host;
  private ShareImageGeneratorModule module;

  @Before
  public void setUp() throws Exception {
    server.start();
    host = new AppHost();
    module = host.module("ShareImageGenerator");
    // Write permission is granted before any test writes a PNG under the share cache path.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Every poster is 200 by 120 on opaque blue, so a pixel that no item covers reads exactly
   * Color.BLUE.
   */
  private static JavaOnlyMap poster(Object... types) {
    return JavaOnlyMap.of("width", 200, "height", 120, "backgroundColor", "#0000ff",
      "types", JavaOnlyArray.of(types));
  }

  /**
   * An image item covers x 0 to 49 and y 60 to 109, and its URL points at this test's server.
   */
  private JavaOnlyMap image(String path) {
    return JavaOnlyMap.of("type", "image", "x", 0, "y", 60, "width", 50, "height", 50,
      "image", server.url(path).toString());
  }

  /**
   * Counts pixels exactly equal to opaque black in the half-open box from left and top up to right
   * and bottom. Anti-aliased grey edges of text do not count.
   */
  private static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
    int dark = 0;
    for (int y = top; y < bottom; y++) {
      for (int x = left; x < right; x++) {
        if(bitmap.getPixel(x, y) == Color.BLACK) {
          dark++;
        }
      }
    }
    return dark;
  }

  @Test
  public void generateDrawsThePosterToAPngInTheShareCache() throws Exception {
    final Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    red.compress(Bitmap.CompressFormat.PNG, 100, png);
    // One response is queued, so the first request gets the 10 by 10 red PNG whatever path it asks
    // for.
    server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));

    final AppHost.Result result = new AppHost.Result();
    module.generate(poster(
      JavaOnlyMap.of("type", "text", "x", 0, "y", 0, "width", 100, "height", 40, "text", "Hi",
        "font-size", 30, "color", "#000000", "text-align", "left"),
      JavaOnlyMap.of("type", "qrcode", "x", 100, "y", 0, "width", 60, "height", 60, "text", "yykl"),
      image("/red.png")), result);

    final String path = (String) result.await().value;
    assertTrue(path, path.startsWith(Commons.SHARE_CACHE_PATH) && path.endsWith(".png"));
    final Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
    assertEquals(200, bitmap.getWidth());
    assertEquals(120, bitmap.getHeight());
    // The 30 px "Hi" in #000000 must leave more than 20 pure black pixels inside its 100 by 40
    // box.
    assertTrue(darkPixels(bitmap, 0, 0, 100, 40) > 20);
    // The 60 by 60 QR code at 100,0 has no margin and black modules, so more than 400 of its 3600
    // pixels must be black.
    assertTrue(darkPixels(bitmap, 100, 0, 160, 60) > 400);
    // 25,85 is the centre of the 50 by 50 image at 0,60. The default image-size fitxy stretches
    // the 10 by 10 red PNG over the whole box.
    assertEquals(Color.RED, bitmap.getPixel(25, 85));
    // 190,110 is outside every item, since the QR code ends at x 160 and y 60, so it shows the
    // blue background.
    assertEquals(Color.BLUE, bitmap.getPixel(190, 110));
  }

  @Test
  public void generateRejectsARequestWithoutTypesAndAnImageThatCannotBeFetched() throws Exception {
    final AppHost.Result noTypes = new AppHost.Result();
    // The map has no types key, so generate rejects with 500 before anything is drawn.
    module.generate(JavaOnlyMap.of("width", 200, "height", 120), noTypes);
    assertEquals("500", noTypes.await().code);

    // The 404 makes getPic throw, and generate turns that into a 500 rejection.
    server.enqueue(new MockResponse().setResponseCode(404));
    final AppHost.Result missing = new AppHost.Result();
    module.generate(poster(image("/missing.png")), missing);
    assertEquals("500", missing.await().code);
  }

  private Dialog share(AppHost.Result result) {
    // The file at this path does not have to exist, since share never opens it.
    module.share("/sdcard/poster.png", result);
    final Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void shareListsTheInstalledTargetAndMoreAndSendsTheImageToTheChosenOne() {
    shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(QQ);
    final AppHost.Result result = new AppHost.Result();
    final ViewGroup items = share(result).findViewById(R.id.lly_share_container);

    // Two entries, QQ and then 更多, both in that order.
    assertEquals(2, items.getChildCount());
    assertEquals("QQ", ((TextView) items.getChildAt(0).findViewById(R.id.share_name)).getText().toString());
    assertEquals("更多", ((TextView) items.getChildAt(1).findViewById(R.id.share_name)).getText().toString());

    // Clicking QQ starts the send intent addressed to QQ and resolves with "success".
    items.getChildAt(0).performClick();
    final Intent sent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals(QQ, sent.getComponent());
    assertEquals("image/png", sent.getType());
    // The stream extra is the file URI of the exact path passed to share.
    assertEquals(Uri.fromFile(new File("/sdcard/poster.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("success", result.value);
  }

  @Test
  public void moreStartsTheChooserForTheSameImage() {
    final AppHost.Result result = new AppHost.Result();
    final ViewGroup items = share(result).findViewById(R.id.lly_share_container);
    // No QQ is registered in this test, so the only child is the 更多 entry.
    assertEquals(1, items.getChildCount());

    items.getChildAt(0).performClick();
    final Intent chooser = shadowOf(host.activity).getNextStartedActivity();
    // The chooser wraps the same send intent in EXTRA_INTENT.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    final Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("success", result.value);
  }

  @Test
  public void cancelAndTheBlankAreaCloseTheSheetAndResolveCancel() {
    final AppHost.Result cancelled = new AppHost.Result();
    final Dialog first = share(cancelled);
    first.findViewById(R.id.btn_cancel).performClick();
    assertEquals("cancel", cancelled.value);
    assertTrue(!first.isShowing());

    final AppHost.Result blank = new AppHost.Result();
    final Dialog second = share(blank);
    final long now = SystemClock.uptimeMillis();
    // A single touch down on the blank area is enough for the sheet to close and resolve with
    // "cancel".
    second.findViewById(R.id.lly_blank)
      .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertEquals("cancel", blank.value);
    assertTrue(!second.isShowing());
    // Neither way of cancelling starts an activity.
    assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
  }

  @Test
  public void shareRejectsAnEmptyPathAndNoActivity() {
    final AppHost.Result empty = new AppHost.Result();
    module.share("", empty);
    assertEquals("500", empty.code);

    // onHostDestroy removes the current activity, so getCurrentActivity returns null and a valid
    // path is still rejected.
    host.context.onHostDestroy();
    final AppHost.Result noActivity = new AppHost.Result();
    module.share("/sdcard/poster.png", noActivity);
    assertEquals("500", noActivity.code);
  }
}
