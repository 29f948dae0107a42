/*
 * Bottom-anchored dialog that lists share targets whose activity exists on the device, plus an
 * always-shown "more" entry. A static list of share items is checked against the package manager
 * while the dialog is built, and one tappable box is inflated per shown item. Taps and mask
 * touches are routed to an IShareHandle: cancel and mask touches call hideHandle, a target calls
 * shareHandle with its package and class, and the id-100 entry calls otherShareHandle. Every path
 * ends by dismissing the dialog.
 */
package com.galvaren.yykl.component;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaren.yykl.R;
import com.galvaren.yykl.rn.ShareImageGeneratorModule;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends Dialog implements View.OnClickListener, View.OnTouchListener {

  /**
   * Shared by every instance; each new dialog overwrites the items' installed flags, so the latest
   * construction's checks are what the list holds.
   */
  private static final List<ShareItem> shareItems = new ArrayList<>();

  static {
    shareItems.add(new ShareItem(1, "微信好友", "com.tencent.mm",
      "com.tencent.mm.ui.tools.ShareImgUI", R.drawable.icon_share_wx));
    shareItems.add(new ShareItem(2, "朋友圈", "com.tencent.mm",
      "com.tencent.mm.ui.tools.ShareToTimeLineUI", R.drawable.icon_share_wx_circle));
    shareItems.add(new ShareItem(3, "QQ", "com.tencent.mobileqq",
      "com.tencent.mobileqq.activity.JumpActivity", R.drawable.icon_share_qq));
    shareItems.add(new ShareItem(4, "QQ空间", "", "",
      R.drawable.icon_share_qq_zone));
    shareItems.add(new ShareItem(5, "微博", "", "",
      R.drawable.icon_share_sina));
    shareItems.add(new ShareItem(6, "钉钉", "com.alibaba.android.rimet",
      "com.alibaba.android.rimet.biz.BokuiActivity", R.drawable.icon_share_dingding));

    // Id 100 is the "more" entry, which has no package and is shown whether or not anything is
    // installed.
    shareItems.add(new ShareItem(100, "更多", "", "", R.drawable.icon_share_more));
  }


  private LayoutInflater inflater;
  private View shareView;
  private View maskView;
  private LinearLayout shareContainer;
  private View cancelBtn;
  private IShareHandle shareHandle;

  /**
   * shareHandle may be null; every callback checks for null first, so a null handle just makes the
   * dialog close without reporting.
   */
  public SharePopupWindow(@NonNull Context context, IShareHandle shareHandle) {
    super(context, R.style.BottomDialog);
    this.shareHandle = shareHandle;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    shareView = inflater.inflate(R.layout.share_pop_window, null);
    maskView = shareView.findViewById(R.id.lly_blank);
    cancelBtn = shareView.findViewById(R.id.btn_cancel);
    cancelBtn.setOnClickListener(this);
    shareContainer = shareView.findViewById(R.id.lly_share_container);

    // Runs before setContentView so the container already holds the share boxes when the view is
    // attached.
    initShareTypes();

    setContentView(shareView);

    final Window window = getWindow();
    if(window != null) {
      ViewGroup.LayoutParams layoutParams = shareView.getLayoutParams();
      // Inflating with a null parent usually leaves no layout params, so full-width, wrap-content
      // params are created here.
      if(layoutParams == null) {
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      } else {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      shareView.setLayoutParams(layoutParams);
      // Full dim behind the dialog, with the sheet pinned to the bottom edge.
      window.setDimAmount(1f);
      window.setGravity(Gravity.BOTTOM);
    }
    maskView.setOnTouchListener(this);
  }

  /**
   * getActivityInfo throws NameNotFoundException when the package or that exact activity is
   * absent; the exception is logged and the method returns false.
   */
  private static boolean isAppInstalled(Context context, String pkg, String cls) {
    ActivityInfo activityInfo = null;
    try {
      ComponentName cmp = new ComponentName(pkg, cls);
      activityInfo = context.getPackageManager().getActivityInfo(cmp, 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(ShareImageGeneratorModule.class.getSimpleName(), "未找到应用", e);
    }
    return (activityInfo != null);
  }

  /**
   * Clears the container first so the boxes reflect only the current install checks.
   */
  private void initShareTypes() {
    shareContainer.removeAllViews();
    int index = 0;
    for (ShareItem shareItem : shareItems) {
      String pkg = shareItem.getPkg();
      String cls = shareItem.getCls();
      // Entries with an empty package or class, such as ids 4 and 5, are marked not installed and
      // so are skipped unless their id is 100.
      if(!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
        shareItem.setInstalled(isAppInstalled(getContext(), pkg, cls));
      } else {
        shareItem.setInstalled(false);
      }
      if(shareItem.isInstalled() || shareItem.getTid() == 100 /** 分享方式需要本地存在 */) {
        final LinearLayout box = (LinearLayout) inflater.inflate(R.layout.share_item, null);
        // The item is stored as the view's tag; onClick reads it back to tell which target was
        // tapped.
        box.setOnClickListener(this);
        box.setTag(shareItem);
        TextView shareName = box.findViewById(R.id.share_name);
        shareName.setText(shareItem.getName());
        ImageView shareIcon = box.findViewById(R.id.share_icon);
        shareIcon.setImageResource(shareItem.getRes());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weight with wrap-content width spreads the shown boxes evenly across the row.
        layoutParams.weight = 1f;
        box.setLayoutParams(layoutParams);
        // index counts only boxes actually added, so shown items stay in list order with no gaps.
        shareContainer.addView(box, index++);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if(v == cancelBtn) {
      if(shareHandle != null) {
        shareHandle.hideHandle();
      }
      dismiss();
    } else {
      // Only share boxes carry a tag, so a click on any other view without a tag just dismisses
      // the dialog.
      final Object tags = v.getTag();
      if(tags != null) {
        shareHandle((ShareItem) tags);
      }
      dismiss();
    }
  }

  /**
   * Chooses the callback from the item id: 100 goes to otherShareHandle, and any other id passes
   * its package and class on.
   */
  private void shareHandle(ShareItem shareItem) {
    switch (shareItem.getTid()) {
      case 100: { /** 更多 */
        if(shareHandle != null) {
          shareHandle.otherShareHandle();
        }
        break;
      }
      default: {
        if(shareHandle != null) {
          shareHandle.shareHandle(shareItem.getPkg(), shareItem.getCls());
        }
        break;
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only the initial press on the blank mask area closes the dialog; later move or up events are
    // ignored.
    if(v == maskView && event.getAction() == MotionEvent.ACTION_DOWN) {
      if(shareHandle != null) {
        shareHandle.hideHandle();
      }
      dismiss();
    }
    // Returning false leaves the event unconsumed, so normal touch handling still runs after the
    // dismiss.
    return false;
  }
}
