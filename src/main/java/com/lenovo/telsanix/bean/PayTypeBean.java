/*
 * Describes one payment option. The FieldAlias-tagged fields hold settings from the server, while
 * payType alone drives behavior. The int constants name the five known types, and each lookup maps
 * payType to a ProductCode type string, a localized name or a drawable ID through ResourceProxy.
 * Any other value gives an empty string or 0. isSelected is plain UI state with no alias.
 */
package com.lenovo.telsanix.bean;

import android.content.Context;

import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.ProductCode;

import app.cache.FieldAlias;

import java.io.Serializable;

public class PayTypeBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("productCode")
    public String productCode;// 产品码

    @FieldAlias("name")
    public String name;//名称

    @FieldAlias("enName")
    public String enName;//名称

    @FieldAlias("twName")
    public String twName;//名称

    @FieldAlias("order")
    public int order;//顺序

    /**
     * The server key is "type" while the field is payType; every helper below switches on this
     * value.
     */
    @FieldAlias("type")
    public int payType;//支付类型

    @FieldAlias("visible")
    public int visible;

    @FieldAlias("minFee")
    public int minFee;

    @FieldAlias("feeRate")
    public int feeRate;

    @FieldAlias("discount")
    public int discount;
    /**
     * 支付宝-手机
     */
    public static final int ALI_MB = 40;

    /**
     * 支付宝-扫描
     */
    public static final int ALI_SC = 42;

    /**
     * 微信-手机
     */
    public static final int WEIXIN_MB = 45;

    /**
     * 微信-扫描
     */
    public static final int WEIXIN_SC = 47;

    /**
     * 点卡
     */
    public static final int PHONE = 51;
    /**
     * Vb
     */
    public static final String VB = "vb";

    public boolean isSelected;


    /**
     * Leaves payType at 0, which matches none of the constants, so every lookup returns its empty
     * result until it is set.
     */
    public PayTypeBean() {
    }


    // 微信 | 支付宝 | vb;
    public PayTypeBean(Context context, String payName, int payType) {
        // payName is a resource name, not display text: ResourceProxy turns it into an ID and
        // getString into the text, so an unknown name fails here.
        this.name = context.getString(ResourceProxy.getString(context, payName));
        this.payType = payType;
    }

    public PayTypeBean(int payType) {
        this.payType = payType;
    }

    /**
     * Returns "" for any payType outside the five int constants; the VB constant is a String and
     * never matches this int switch.
     */
    public String getTelsaNixType() {
        if (payType == WEIXIN_MB) {
            return ProductCode.WX_MB.getType();
        } else if (payType == WEIXIN_SC) {
            return ProductCode.WX_SC.getType();
        } else if (payType == ALI_MB) {
            return ProductCode.ALI_MB.getType();
        } else if (payType == ALI_SC) {
            return ProductCode.ALI_SC.getType();
        } else if (payType == PHONE) {
            return ProductCode.SZF.getType();
        }
        return "";
    }

    /**
     * Each type maps to a fixed string resource, so the text follows the device locale; the
     * server-sent name, enName and twName are not used here.
     */
    public String getPayTypeName(Context context) {
        if (payType == WEIXIN_MB) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_weixin"));
        } else if (payType == WEIXIN_SC) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_weixin_qr"));
        } else if (payType == ALI_MB) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_ali"));
        } else if (payType == ALI_SC) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_ali_qr"));
        } else if (payType == PHONE) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_szf"));
        }
        return "";
    }

    public boolean isMbType() {

        // Mobile variants only; PHONE counts as neither mobile nor scan under these two checks.
        return payType == WEIXIN_MB || payType == ALI_MB;
    }

    public boolean isScType() {
        return payType == WEIXIN_SC || payType == ALI_SC;
    }

    // 面板对应icon
    public int getPayTypeIc(Context context) {
        if (payType == WEIXIN_MB) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_weixin_mb");
        } else if (payType == WEIXIN_SC) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_weixin_sc");
        } else if (payType == ALI_MB) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_ali_mb");
        } else if (payType == ALI_SC) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_ali_sc");
        } else if (payType == PHONE) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_szf_mb");
        }

        return 0;
    }

    public boolean isWeiXinMB() {
        return payType == WEIXIN_MB;
    }

    public boolean isSZF() {
        return payType == PHONE;
    }
}
