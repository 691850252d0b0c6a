/*
 * Shows a centered popup describing VIP equity through its level-up, privilege and activity texts.
 * The instance and the PopupWindow are held in static fields, so callers go with(), then
 * bulidVipEquity(), then layoutDown(anchor); layoutDown does nothing until a window has been
 * built. Dismissing the popup by any route runs dismis(), which clears both static fields so the
 * next with() creates a fresh instance.
 */
package com.lenovo.telsanix.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.telsanix.uitils.ResourceProxy;

public class PayVipEquityPopup {

  /**
   * Shared by all callers; each bulidVipEquity call replaces it with a new window.
   */
  public static PopupWindow popWnd;


  public static PayVipEquityPopup guidePopup;

  public static void dismis() {
    if (popWnd != null) {
      popWnd.dismiss();
      popWnd = null;
      guidePopup = null;
    }
  }

  public static PayVipEquityPopup with() {
    if (guidePopup == null) {
      guidePopup = new PayVipEquityPopup();
    }
    return guidePopup;
  }

  public PayVipEquityPopup bulidVipEquity(Context context, String levelUp, String privilege, String activty) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(ResourceProxy.getLayout(context, "com_lenovo_pay_vip_equity_des"), null);
    TextView comLenovoPayVipLevelUoTttle = findView(context, contentView, "com_lenovo_pay_vip_level_up_title");
    TextView comLenovoPayVipLevelUoDes = findView(context, contentView, "com_lenovo_pay_vip_level_up_des");
    TextView comLenovoPayVipPriviteTttle = findView(context, contentView, "com_lenovo_pay_vip_private_title");
    TextView comLenovoPayVipPriviteDes = findView(context, contentView, "com_lenovo_pay_vip_private_des");
    TextView comLenovoPayVipActivtyTitle = findView(context, contentView, "com_lenovo_pay_activity_title");
    TextView comLenovoPayVipActivtyDes = findView(context, contentView, "com_lenovo_pay_activity_des");
    // level
    if (!TextUtils.isEmpty(levelUp)) {
      comLenovoPayVipLevelUoTttle.setVisibility(View.VISIBLE);
      comLenovoPayVipLevelUoDes.setVisibility(View.VISIBLE);
      comLenovoPayVipLevelUoDes.setText(levelUp);
    }

    // 特权
    if (!TextUtils.isEmpty(privilege)) {
      comLenovoPayVipPriviteTttle.setVisibility(View.VISIBLE);
      comLenovoPayVipPriviteDes.setVisibility(View.VISIBLE);
      comLenovoPayVipPriviteDes.setText(privilege);
    }

    // 活动
    if (!TextUtils.isEmpty(activty)) {
      comLenovoPayVipActivtyTitle.setVisibility(View.VISIBLE);
      comLenovoPayVipActivtyDes.setVisibility(View.VISIBLE);
      comLenovoPayVipActivtyDes.setText(activty);
    }


    popWnd = new PopupWindow(context);
    boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    // Size depends on orientation: 359x243 dp in landscape and 325x382 dp in portrait, converted
    // to pixels.
    int height = SDKUtility.dp2px(context, (isLand) ? 243f : 382f);
    int width = SDKUtility.dp2px(context, (isLand) ? 359f : 325f);
    popWnd.setWidth(width);
    popWnd.setHeight(height);
    popWnd.setContentView(contentView);
    // A background drawable together with outside touch lets a tap outside close the popup.
    popWnd.setBackgroundDrawable(new BitmapDrawable());
    popWnd.setOutsideTouchable(true);
    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        dismis();
      }
    });
    // Returns the static instance, so with() must have run first for chaining.
    return guidePopup;
  }

  public <T extends View> T findView(Context context, View vipEquityContentView, String viewId) {
    return vipEquityContentView.findViewById(ResourceProxy.getId(context, viewId));
  }

  public void layoutDown(View view) {
    if (popWnd != null) {
      // The anchor view only supplies a window; the popup is centered horizontally with no offset.
      popWnd.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

  }
}
