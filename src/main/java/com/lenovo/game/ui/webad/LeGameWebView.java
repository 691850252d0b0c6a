/*
 * Extends WebView so that its measured height can be held within an optional pixel range set by
 * setHeightRange. onMeasure lets the base class measure first and then overrides only the height.
 */
package com.lenovo.game.ui.webad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.lenovo.game.utility.LogUtil;

public class LeGameWebView extends WebView {
	public int mMinHeight=-1;
	public int mMaxHeight=-1;
	public LeGameWebView(Context context) {
		super(context);
	}

	public LeGameWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeGameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("WrongCall")
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A bound of -1 means unset. With a range of 500..580, a measured 300 becomes 500 and a
		// measured 700 becomes 580. The max check reads the height after the min check may have
		// raised it.
		if(mMinHeight>-1&&getMeasuredHeight()<mMinHeight) {
			setMeasuredDimension(getMeasuredWidth(), mMinHeight);
			LogUtil.i("WebAd","onMeasure  mMinHeight:"+mMinHeight);
		}
		if(mMaxHeight>-1&&getMeasuredHeight()>mMaxHeight) {
			setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
			LogUtil.i("WebAd","onMeasure  mMaxHeight:"+mMaxHeight);
		}

	}

	public void setHeightRange(int minHeight,int maxHeight) {
		mMinHeight=minHeight;
		mMaxHeight=maxHeight;
	}

}
