/*
 * Builds styled text for text views and formats fee amounts as strings. Each span builder finds a
 * target substring with indexOf and attaches spans over its range: an image, a rounded background,
 * click plus colour, or size plus colour. The fee helpers divide an integer count by 100 or 10 and
 * format it with DecimalFormat. The overloads taking a context and key resolve a string resource
 * by name through ResourceProxy, then fill it with String.format in formatStr.
 */
package com.lenovo.telsanix.uitils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Map;

public class SpannableUtils {

    /**
     * @param imageResource title图片id
     * @param width         title图片宽
     * @param height        title图片高
     * @param text          文字
     */
    public static SpannableStringBuilder imageToTextHead(Context context, String text, int imageResource, int width, int height) {
        // ImageSpan draws the drawable at its bounds, so width and height here set its on-screen
        // size.
        Drawable drawable = context.getResources().getDrawable(imageResource);
        drawable.setBounds(0, 0, width, height);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The single space is the placeholder character the image replaces; the extra space
        // appended below separates the image from the text.
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(" ");
        spannableStr.setSpan(imageSpan, 0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.append(" " + text);
        return spannableStr;
    }

    /**
     * 背景色框字符串变色
     *
     * @param bgColor   背景色
     * @param textColor 字符色
     * @param round     矩阵
     * @param bgWidth   宽
     */
    public static SpannableString roundBgToText(int bgColor, int textColor, int round, int bgWidth, String clickText, String text) {
        SpannableString spannableStr = new SpannableString(text);          //构造SpannableString对像，
        // Only the first occurrence of clickText is given the background span.
        int start = text.indexOf(clickText);
        spannableStr.setSpan(new RoundBackgroundColorSpan(bgColor, textColor, round, bgWidth), start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }

    /**
     * 返回改变字符颜色并可点击的SpannableStringBuilder
     *
     * @param color     字符颜色(0xFFFFFF)
     * @param clickText 需要点击显示颜色的
     * @param text      字符串
     */
    public static SpannableStringBuilder bgClickTextSpan(int color, String clickText, String text, final View.OnClickListener clickListener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);          //构造SpannableString对像，
        // Both the click span and the colour span use this start, so only the first occurrence of
        // clickText is clickable and coloured.
        int start = text.indexOf(clickText);

        //对需要点击的地方进行着色显示
        builder.setSpan(new ClickableSpan() {                                  //设置字体跳转事件
            @Override
            public void onClick(View widget) {
                clickListener.onClick(widget);
            }
        }, start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, start + clickText.length(),        //设置字体颜色
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * 多种颜色的字符
     *
     * @param str      总字符串
     * @param colorMap key = 需要变色的字符， value = 颜色 (样列: str = "需要支付5产品币" key = "$[0-9]"，value = "#ffffff", 哪里以这种形式标明 $[0-9],中间的数字根据需求来)
     */
    public static SpannableStringBuilder textColorChange(String str, Map<String, String> colorMap) {
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(str);
        try {
            for (Map.Entry<String, String> entry : colorMap.entrySet()) {
                String key = entry.getKey();
                String color = entry.getValue();
                String regex = key;            //截取的字符串
                // splitText[0] is the text before the first match. Example: str "pay 5 coins" with
                // key "5" splits to ["pay ", " coins"], so start is 4 and end is 5, colouring the
                // "5". The key is read as a regular expression by split, while end adds the key's
                // own character count.
                String[] splitText = str.split(regex);          //以此将文字分割开来
                if (splitText.length > 0) {
                    int start = splitText[0].length();          //字符分割后的第一个subString的长度,就是要更改颜色的起始位置
                    int end = start + regex.length();
                    spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStr;
    }


    /**
     * 设置字符
     *
     * @param color   颜色
     * @param amount  金额值(需要改变size的值)
     * @param amtText 总字符串
     */
    public static SpannableStringBuilder amountTextSpan(int color, int spanSize, String amount, String amtText) {
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(amtText);          //构造SpannableString对像，
        // Only the first occurrence of amount is styled; the one-argument AbsoluteSizeSpan reads
        // spanSize as pixels.
        int start = amtText.indexOf(amount);
        int end = start + amount.length();
        spannableStr.setSpan(new AbsoluteSizeSpan(spanSize), start, end,        //绝对设置字体大小
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ForegroundColorSpan(color), start, end,        //设置字体颜色
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }

    /**
     * 转换成人民币
     */
    public static String feeToRNY(int fee) {
        // Example: fee 1234 becomes 12.34f and formats as "12.34"; the pattern "0.00" keeps a
        // leading zero and two decimals, so 5 gives "0.05".
        float res = fee / 100.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(res);
    }


    /**
     * 转换成幻币
     */
    public static String feeToVCoin(int fee) {
        // Example: fee 25 gives 2.5f and "2.5"; fee 0 gives "0.0".
        float res = fee / 10.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(res);
    }

    /**
     * 格式化字符串
     */
    public static String formatStr(Context context, String key, Object... args) {
        // The key is turned into a string resource ID by ResourceProxy and handed to the int
        // overload below.
        return formatStr(context, ResourceProxy.getString(context, key), args);
    }

    /**
     * 格式化字符串
     */
    public static String formatStr(Context context, int id, Object... args) {
        // If String.format throws, for example on placeholders the args cannot fill, the raw
        // resource text is returned instead; a resource ID that does not exist makes the fallback
        // getString throw to the caller.
        String str = "";
        try {
            str = String.format(context.getResources().getString(id), args);
        } catch (Exception e) {
            str = context.getResources().getString(id);
        }
        return str;
    }

    /**
     * 金额到人民币带符号
     */
    public static String feeToRNY(Context context, String key, int fee) {
        // The fee is formatted as in feeToRNY(int), e.g. 1234 to "12.34", and then placed into the
        // string resource named by key.
        String res = feeToRNY(fee);
        return formatStr(context, ResourceProxy.getString(context, key), res);
    }

    /**
     * 金额到人民币带符号
     */
    public static String feeToRNY(String fee) {
        // A non-numeric fee makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        float res = Integer.parseInt(fee) / 100.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(res);
    }

    /**
     * 金额到幻币带符号
     */
    public static String feeToVCoin(Context context, String key, int fee) {
        // Same flow as the key-based feeToRNY but with one decimal, so fee 25 fills the resource
        // with "2.5".
        String res = feeToVCoin(fee);
        return formatStr(context, ResourceProxy.getString(context, key), res);
    }

    /**
     * 金额到幻币带符号
     */
    public static String feeToVCoin(String fee) {
        float res = Integer.parseInt(fee) / 10.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(res);
    }
}
