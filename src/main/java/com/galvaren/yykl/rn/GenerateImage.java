/*
 * Renders a poster bitmap from a list of positioned elements: text, remote images and QR codes. A
 * Builder collects canvas size, background colour and element descriptions read from React Native
 * maps, turning each map into a Text, Image or Qrcode value with defaults for missing style keys.
 * draw() creates one Android view per element, gives each a GradientDrawable for background,
 * border and corner radius, and places it at its absolute pixel position in an AbsoluteLayout. It
 * then lays the container out at the canvas size and paints it onto a new ARGB_8888 bitmap. Image
 * elements are fetched synchronously over HTTP during draw(), so draw() blocks on the network and
 * throws IOException when a download fails.
 */
package com.galvaren.yykl.rn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galvaren.yykl.rn.drawvo.DrawType;
import com.galvaren.yykl.rn.drawvo.Image;
import com.galvaren.yykl.rn.drawvo.Qrcode;
import com.galvaren.yykl.rn.drawvo.Text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GenerateImage {

  static final Executor pool = Executors.newFixedThreadPool(5);

  /**
   * Copies the builder's fields; the builder keeps the same list reference, so later builder
   * additions also appear here.
   */
  private GenerateImage(Builder builder) {
    context = builder.context;
    width = builder.width;
    height = builder.height;
    backgroundColor = builder.backgroundColor;
    types = builder.types;
  }

  private static final String TRANSPARENT = "#00000000";

  private int width;
  private int height;
  private String backgroundColor;
  private List<DrawType> types;
  private Context context;

  /**
   * Elements are added in list order, and a ViewGroup draws its children in that order, so later
   * elements paint over earlier ones.
   */
  public Bitmap draw() throws WriterException, IOException {
    final AbsoluteLayout containerLayout = new AbsoluteLayout(context);
    // Empty or null background means fully transparent; otherwise Color.parseColor must accept the
    // string or it throws IllegalArgumentException.
    if(TextUtils.isEmpty(backgroundColor)) {
      containerLayout.setBackgroundColor(Color.TRANSPARENT);
    } else {
      containerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
    }
    // Expects the builder to have received at least one element, because the list is only created
    // on the first addType call.
    for (DrawType type : types) {
      if(type instanceof Text) {
        drawText((Text) type, containerLayout);
        continue;
      }
      if(type instanceof Image) {
        drawImage((Image) type, containerLayout);
        continue;
      }
      // Any element that is neither Text nor Image is treated as a Qrcode.
      drawQrcode((Qrcode) type, containerLayout);
    }

    // Width and height go straight into measure and layout, so the container spans the full
    // canvas, for example 750 by 1334 pixels.
    containerLayout.measure(width, height);
    containerLayout.layout(0, 0, width, height);

    containerLayout.setDrawingCacheEnabled(true);
    containerLayout.buildDrawingCache();

    // A fresh ARGB_8888 bitmap starts fully transparent, so areas the container leaves transparent
    // stay transparent in the output.
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    containerLayout.draw(canvas);

    return bitmap;
  }

  private void drawText(Text text, AbsoluteLayout containerLayout) {
    final TextView textView = new TextView(context);
    setViewProps(textView, text);
    textView.setText(text.getText());
    textView.setPadding(0, 0, 0, 0);
    // COMPLEX_UNIT_PX makes font-size a raw pixel value that does not scale with screen density.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getFontSize());

    final String _align = text.getTextAlign();
    // Text always sits at the top of its box; only the horizontal part of the gravity varies.
    int gravity = Gravity.TOP;
    if(!TextUtils.isEmpty(_align)) {
      switch (_align) {
        case "left": {
          gravity |= Gravity.START;
          break;
        }
        case "center": {
          gravity |= Gravity.CENTER_HORIZONTAL;
          break;
        }
        // Any other non-empty value, including the builder's default "justify", aligns text to the
        // end.
        default: {
          gravity |= Gravity.END;
          break;
        }
      }
    }
    textView.setGravity(gravity);

    String _color = text.getColor();
    // Null or empty colour gives black text; otherwise the string must parse as a colour.
    if(TextUtils.isEmpty(_color)) {
      textView.setTextColor(Color.BLACK);
    } else {
      textView.setTextColor(Color.parseColor(_color));
    }

    addView(textView, text, containerLayout);
  }

  private void drawImage(Image image, AbsoluteLayout containerLayout) throws IOException {
    ImageView imageView = new ImageView(context);

    setViewProps(imageView, image);
    setImageScaleType(image.getScaleType(), imageView);

    // Blocks on the download; a stream BitmapFactory cannot decode gives a null bitmap and an
    // empty image view.
    imageView.setImageBitmap(getPic(image.getImage()));

    addView(imageView, image, containerLayout);
  }

  /**
   * Synchronous OkHttp call, so it must not run on the Android main thread, which rejects network
   * work there.
   */
  public Bitmap getPic(String url) throws IOException {
    final OkHttpClient client = new OkHttpClient();
    final Request request = new Request.Builder().url(url).build();
    final Response response = client.newCall(request).execute();
    try {
      // A non-2xx status becomes an unchecked RuntimeException, not an IOException, so callers
      // that catch only IOException will not catch it.
      if(!response.isSuccessful())  {
        throw new RuntimeException("请求图片失败");
      }

      return BitmapFactory.decodeStream(response.body().byteStream());
    } finally {
      // The response is closed in every case, after a decode, after the status check throws, or
      // after a decode failure.
      response.close();
    }
  }

  private Bitmap generateQrcode(String code, int w, int h, int color)
    throws WriterException {
    // UTF-8 lets non-ASCII text be encoded, and a zero margin makes the code fill the requested
    // box with no quiet zone.
    Hashtable<EncodeHintType, String> hints = new Hashtable<>();
    hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符编码
    hints.put(EncodeHintType.MARGIN, "0");
    BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, w, h, hints);
    // 得到一个二维的数组，记录着二维码的黑白
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();

    // 循环设置二维码的黑白，形成有图案的二维码
    int[] pixels = new int[matrixWidth * matrixHeight];
    // Only dark modules are written; light ones stay 0, which is fully transparent in ARGB, so the
    // element's background shows through. For example, with a matrix width of 200, module x=3, y=2
    // goes to pixels[403].
    for (int y = 0; y < matrixHeight; y++) {
      for (int x = 0; x < matrixWidth; x++) {
        if (matrix.get(x, y)) {// 如果有二维码的数据
          pixels[y * matrixWidth + x] = color;
        }
      }
    }

    // The bitmap uses the matrix size that the encoder returns, not the width and height that were
    // requested.
    Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
      Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
    return bitmap;
  }

  private void drawQrcode(Qrcode qrcode, AbsoluteLayout containerLayout) throws WriterException {
    final ImageView imageView = new ImageView(context);

    final Bitmap imgBitmap = generateQrcode(qrcode.getText(), qrcode.getWidth(), qrcode.getHeight(), Color.BLACK);

    // An empty scale type selects FIT_XY, so the QR bitmap stretches to the element's box.
    setImageScaleType("", imageView);
    imageView.setImageBitmap(imgBitmap);
    setViewProps(imageView, qrcode);
    addView(imageView, qrcode, containerLayout);
  }



  private int dp2px(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (int) (dp * density + 0.5f);
  }

  private int px2dp(Context context, float px) {
    float density = context.getResources().getDisplayMetrics().density;
    // Same half-up rounding in reverse: 28 px at density 2.75 gives about 10.18 + 0.5, truncated
    // to 10.
    return (int) (px / density + 0.5f);
  }

  private int px2sp(Context context, float pxValue) {
    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    // Uses scaledDensity, which includes the user's font scale: 24 px at a scaled density of 3
    // gives 8 + 0.5, truncated to 8.
    return (int) (pxValue / fontScale + 0.5f);
  }

  /**
   * Entry point; the caller then sets a background, adds elements and calls build.
   */
  static public Builder create(Context context, int width, int height) {
    return new Builder(context, width, height);
  }

  public static class Builder {
    private Context context;
    private int width;
    private int height;
    private String backgroundColor;
    private List<DrawType> types;

    private Builder(Context context, int width, int height) {
      this.context = context;
      this.width = width;
      this.height = height;
    }

    public void backgroundColor(String backgroundColor) {
      this.backgroundColor = backgroundColor;
    }

    /**
     * Reads type, x, y, width and height from every map; missing style keys fall back to
     * transparent colours, zero border width and radius, and the "fitxy" image size.
     */
    public void addType(ReadableMap type) {
      final String _type = type.getString("type");
      final int x = type.getInt("x");
      final int y = type.getInt("y");
      final int w = type.getInt("width");
      final int h = type.getInt("height");
      String backgroundColor = TRANSPARENT;
      String borderColor = TRANSPARENT;
      int borderWidth = 0;
      int borderRadius = 0;

      if(type.hasKey("background-color")) {
        backgroundColor = type.getString("background-color");
      }
      if(type.hasKey("border-color")) {
        borderColor = type.getString("border-color");
      }
      if(type.hasKey("border-width")) {
        borderWidth = type.getInt("border-width");
      }
      if(type.hasKey("border-radius")) {
        borderRadius = type.getInt("border-radius");
      }
      String imageSize = "fitxy";
      if(type.hasKey("image-size")) {
        imageSize = type.getString("image-size");
      }

      // An unknown type string matches no case and the element is silently dropped.
      switch (_type) {
        case "text": {
          // Text defaults: 12 px font, "justify" alignment, which draws as end-aligned, and opaque
          // black colour.
          int fontSize = 12;
          if(type.hasKey("font-size")) {
            fontSize = type.getInt("font-size");
          }
          int fontWeight = 9;
          if(type.hasKey("font-weight")) {
            fontWeight = type.getInt("font-weight");
          }
          String textAlign = "justify";
          if(type.hasKey("text-align")) {
            textAlign = type.getString("text-align");
          }
          String color = "#ff000000";
          if(type.hasKey("color")) {
            color = type.getString("color");
          }

          final String text = type.getString("text");

          addType(new Text(_type, x, y, w, h, backgroundColor, borderColor, borderWidth, borderRadius, text, fontSize, fontWeight, textAlign, color));
          break;
        }
        case "image": {
          final String image = type.getString("image");

          addType(new Image(_type, x, y, w, h, backgroundColor, borderColor, borderWidth, borderRadius, image, imageSize));
          break;
        }
        case "qrcode": {
          // QR content comes from the map's "text" key, like text elements.
          final String qrcode = type.getString("text");
          addType(new Qrcode(_type, x, y, w, h, backgroundColor, borderColor, borderWidth, borderRadius, qrcode));
          break;
        }
        default: break;
      }
    }

    /**
     * Creates the list lazily, so no list exists until the first element is added.
     */
    private void addType(DrawType type) {
      if(types == null) {
        types = new ArrayList<>();
      }
      types.add(type);
    }

    public GenerateImage build() {
      return new GenerateImage(this);
    }
  }

  /**
   * "contain" keeps the whole image inside the box, "cover" fills the box and crops, and anything
   * else, including "fitxy", stretches to fit.
   */
  private void setImageScaleType(String type, ImageView imageView) {
    ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    switch(type) {
      case "contain": scaleType = ImageView.ScaleType.CENTER_INSIDE; break;
      case "cover": scaleType = ImageView.ScaleType.CENTER_CROP; break;
      default: scaleType = ImageView.ScaleType.FIT_XY; break;
    }

    imageView.setScaleType(scaleType);
  }

  /**
   * Sets border stroke, fill colour and corner radius on the view's background, defaulting empty
   * colours to transparent.
   */
  private void setViewProps(View view, DrawType type) {
    String _borderColor = type.getBorderColor();
    if(TextUtils.isEmpty(_borderColor)) {
      _borderColor = TRANSPARENT;
    }
    // Reuses an existing background only if it is a GradientDrawable; any other background type
    // would fail this cast.
    GradientDrawable drawable = (GradientDrawable) view.getBackground();
    if(drawable == null) {
      drawable = new GradientDrawable();
      view.setBackground(drawable);
    }
    // The stroke is drawn inside the view's bounds, so a wide border covers part of the content
    // area.
    drawable.setStroke(type.getBorderWidth(), Color.parseColor(_borderColor));
    String _backgroundColor = type.getBackgroundColor();
    if(TextUtils.isEmpty(_backgroundColor)) {
      _backgroundColor = TRANSPARENT;
    }
    drawable.setColor(Color.parseColor(_backgroundColor));
    drawable.setCornerRadius(type.getBorderRadius());
  }

  /**
   * Positions the view at the element's absolute x and y, in pixels, with its exact width and
   * height.
   */
  private void addView(View view, DrawType type, AbsoluteLayout containerLayout) {
    final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
      type.getWidth(),
      type.getHeight(),
      type.getX(),
      type.getY()
    );
    containerLayout.addView(view, params);
  }
}
