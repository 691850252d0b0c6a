/*
 * Keeps a floating ball over an activity's content that can be dragged, tapped, or dropped on a
 * delete area. Touch handling moves the ball inside bounds taken from the parent size, adds a
 * delete strip at the bottom once the ball leaves the side edges, and on release reports a quick
 * tap, reports removal if the ball was over the delete key, and slides it to the nearest edge.
 * Position and size fields are shared by the touch listener, the TickTimer animations and
 * initData. initData runs on the first layout and again on an orientation change. On first show a
 * hint animation slides the ball out and back.
 */
package com.lenovo.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import app.cache.TickTimer;
import app.floatball.FloatBallManager;

/**
 * Draggable floating ball view with a delete area
 */

public class LeDragFloatView extends LeGameBaseView {

    public FrameLayout dragView; //view -drag-
    public ImageView iv_drag_float; //float images
    public View lenovo_game_iv_drag_float_remind; //reminds new message icon logo

    /**
     * Taken from the drag view in initData; zero until that has run.
     */
    public int width, height;

    public FloatViewActionListener mActionListener;

    /**
     * Time of the last press; release compares against it to detect a tap.
     */
    public long downTime = 0L;

    /**
     * Refreshed on each press and by the layout listener; in portrait, dragged Y is shifted up by
     * half the ball's height.
     */
    public boolean isLandSpace = false;

    /**
     * Lets the first layout run initData even when the orientation matches the initial false
     * value.
     */
    public boolean isInit;


    public Activity mActivity;



    public LeDragFloatView(Activity activity, ViewGroup parent, FloatViewActionListener listener) {
        super(activity, parent, ResourceProxy.getLayout(activity, "com_lenovo_game_drag_float"));
        mActionListener = listener;
        mActivity = activity;
    }

    /**
     * Adds the content full-size so the ball's margins count from the parent's top-left corner.
     */
    public void addParent() {
        addToParent(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.bringToFront();
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        super.initView();
        dragView = findView(ResourceProxy.getId(mContext, "lenovo_game_fl_drag_parent"));
        iv_drag_float = findView(ResourceProxy.getId(mContext, "lenovo_game_iv_drag_float_ball"));
        lenovo_game_iv_drag_float_remind = findView(ResourceProxy.getId(mContext, "lenovo_game_iv_drag_float_remind"));

        dragView.setOnTouchListener(onTouchListener); //point and slide
        initAnimation(); //hint animation on first show

        // Recomputes the drag bounds on every layout because the parent size changes with
        // rotation; width and height come from the last initData, so until it has run the bounds
        // are the full parent size.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean landSpace = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                maxX = parentView.getWidth() - width;
                maxY = parentView.getHeight() - height;

                if (landSpace != isLandSpace) {
                    isLandSpace = landSpace;
                    initData();
                }

                if (!isInit) {
                    initData();
                }
                isInit = true;
            }
        });
        lenovo_game_iv_drag_float_remind.setVisibility(FloatBallManager.hasReminds ? View.VISIBLE : View.GONE); //show reminds icon
    }

    public void notifyReminds(boolean hasReminds) {
        if (lenovo_game_iv_drag_float_remind != null) {
            lenovo_game_iv_drag_float_remind.setVisibility(hasReminds ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * touchX/touchY are the press point inside the ball, subtracted from the raw pointer so the
     * ball does not jump its corner under the finger.
     */
    public int touchX, touchY; //touch offset inside the view
    public int curX, curY; //current view pos
    public int lastX, lastY; //last layout position
    public int maxX, maxY; // max size
    /**
     * Filled by the delete key's layout listener, in screen coordinates.
     */
    public int deleteX, deleteY, deleteW; //delete key pos and size

    public View deleteView; //delete key
    public ImageView lenovo_game_float_delete_iv; //delete key button

    public boolean isAddDelete; //has show delete key ?
    /**
     * Rewritten on every move by changeDeleteViewBg and read on release.
     */
    public boolean isDelete; //will delete this float window?

    /**
     * Set by animationSlide; resetRemindsLayout matches the chosen distance against them.
     */
    public int leftLength = 0; //margin left
    public int rightLength = 0; //margin right
    public int topLength = 0; //margin top
    public int bottomLength = 0; //margin bottom

    //touch listener to move translation
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        // Raw pointer position from the previous event, updated after every event, so a move uses
        // the previous event's position rather than the current one.
        private int mLastX = 0;
        private int mLastY = 0;
        // Extra margin around the delete key for the hit test.
        int expand = SDKUtility.dip2px(mContext, 40);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: //first touch
                    isLandSpace = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    downTime = SystemClock.elapsedRealtime();
                    touchX = (int) event.getX();
                    touchY = (int) event.getY(); //mark point
                    break;
                case MotionEvent.ACTION_MOVE: //slide roll
                    // New position is the previous raw pointer minus the touch offset, clamped to
                    // 0..maxX and 0..maxY; for example raw X 500, touchX 20, maxX 900 gives curX
                    // 480.
                    curX = mLastX - touchX;
                    curY = mLastY - touchY;

                    if (curX < 0) {
                        curX = 0;
                    }
                    if (curX > maxX) {
                        curX = maxX - 0;
                    }
                    if (curY < 0) {
                        curY = 0;
                    }
                    if (curY > maxY) {
                        curY = maxY;
                    }

                    // Applied after the clamp, so in portrait curY can go up to half a height
                    // below 0.
                    if (!isLandSpace) { //show half
                        curY = curY - height / 2;
                    }


                    //show delete key
                    if (curX > 60 &&
                            curX < maxX - 60) {
                        addDeleteView();
                    }

                    // The hit box reaches expand past the key on every side plus the ball width to
                    // the left and above; for example deleteX 400, deleteW 100, width 80, expand
                    // 120 gives an X range of 200 to 620.
                    int left = deleteX - width - expand;
                    int top = deleteY - width - expand;
                    int bottom = deleteY + deleteW + expand;
                    int right = deleteX + deleteW + expand;
                    if (curX > left &&
                            curY > top &&
                            curY < bottom &&
                            curX < right) {
                        changeDeleteViewBg(true);
                    } else {
                        changeDeleteViewBg(false);
                    }

                    resetLayout(curX, curY);

                    break;
                case MotionEvent.ACTION_UP:

                    // A press shorter than 200 ms counts as a tap however far it moved; the delete
                    // strip is still removed and the ball still slides to an edge afterwards.
                    if (SystemClock.elapsedRealtime() - downTime < 200 && mActionListener != null) {
                        mActionListener.onClick();
                    }

                    removeDeleteView();
                    animationSlide();
                    break;
            }

            mLastX = (int) event.getRawX();//last raw touch pos
            mLastY = (int) event.getRawY();//last raw touch pos
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }

    };

    /**
     * slide to the nearest edge
     */
    private void animationSlide() {
        if (contentView != null) {
            // Edge distances use the screen size from SDKUtility, while the targets use maxX and
            // maxY from the parent size.
            leftLength = curX;
            rightLength = SDKUtility.getScreenWidth(getContext()) - curX - width;
            topLength = curY;
            bottomLength = SDKUtility.getScreenHeight(getContext()) - curY - height;

            int min = SDKUtility.getMin(new int[]{leftLength, rightLength, topLength, bottomLength});

            if (min == bottomLength) {
                // Each target leaves two thirds of the ball past the edge; for example parent
                // width 1080 and width 90 give maxX 990 and a right target of 1050, so 30 px stay
                // visible.
                resetAnimation(min, curX, maxY + height * 2 / 3);
            }

            if (min == topLength) {
                resetAnimation(min, curX, 0 - height * 2 / 3);
            }

            if (min == rightLength) {
                resetAnimation(min, maxX + width * 2 / 3, curY);
            }

            if (min == leftLength) {
                resetAnimation(min, 0 - width * 2 / 3, curY);
            }
        }
    }


    /**
     * Does nothing until the delete strip has been inflated; otherwise records the hit and swaps
     * the key's drawable.
     */
    private void changeDeleteViewBg(boolean overDelete) {
        if (lenovo_game_float_delete_iv == null) {
            return;
        }
        isDelete = overDelete;
        lenovo_game_float_delete_iv.setBackgroundResource(ResourceProxy.getDrawable(mContext, overDelete ? "com_lenovo_game_delete_blue" : "com_lenovo_game_delete_normal"));
    }


    /**
     * add delete area
     */
    private void addDeleteView() {
        if (mContext == null || isAddDelete) {
            return;
        }

        deleteView = LayoutInflater.from(mContext).inflate(ResourceProxy.getLayout(mContext, "com_lenovo_game_float_delete"), null);
        // The strip is 200 dp tall and pinned to the bottom of the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SDKUtility.dip2px(mContext, 200));
        layoutParams.gravity = Gravity.BOTTOM;
        parentView.addView(deleteView, layoutParams);

        //initialized delete key

        lenovo_game_float_delete_iv = (ImageView) deleteView.findViewById(ResourceProxy.getId(mContext, "lenovo_game_float_delete_iv"));
        // The key's position is known only after layout, so it is captured in a listener rather
        // than right after addView.
        lenovo_game_float_delete_iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //delete key pos
                int[] loc = new int[2];
                lenovo_game_float_delete_iv.getLocationOnScreen(loc);
                deleteX = loc[0];
                deleteY = loc[1];
                deleteW = right - left;

                LogUtil.i("delete", "delete X:" + deleteX + "  delete Y:" + deleteY + "  delete W:" + deleteW);
            }
        });

        isAddDelete = true;
    }

    /**
     * remove delete area
     */
    private void removeDeleteView() {
        if (deleteView != null) {
            parentView.removeView(deleteView);
            isAddDelete = false;
        }

        // A release over the key reports removal once the strip is gone.
        if (isDelete) {
            if (mActionListener != null) {
                mActionListener.onRemoveFloat(); //remove float
            }
        }
    }

    /**
     * animate to the target position
     *
     * @param direction distance to the nearest edge
     * @param trueX     target X
     * @param trueY     target Y
     */
    private void resetAnimation(final int direction, final int trueX, final int trueY) {
        // Each tick moves count times distance/15 (speed/300 times 20), so about 15 ticks cover
        // the distance; for example 150 px moves 10 px per tick. onFinish snaps to the exact
        // target. curX and curY keep the release position, and only lastX and lastY record the
        // final spot.
        final float distanceX = trueX - curX;
        final float distanceY = trueY - curY;
        final float speedX = distanceX / 300;
        final float speedY = distanceY / 300;

        new TickTimer(300, 10, false) {
            private int offsetX;
            private int offsetY;
            private int count;

            @Override
            public void onTick(long millisUntilFinished) {
                offsetX = (int) (++count * (speedX * 20));
                offsetY = (int) (count * (speedY * 20));
                resetLayout(curX + offsetX, curY + offsetY);
            }

            @Override
            public void onFinish() {
                resetLayout(trueX, trueY);
                resetRemindsLayout(direction);
            }
        }.start();

    }

    /**
     * direction is the smallest edge distance; matching it against the stored distances picks the
     * side for the remind icon, a later match overriding an earlier one, and a bottom edge leaves
     * the gravity unchanged.
     */
    private void resetRemindsLayout(int direction) {
        if (lenovo_game_iv_drag_float_remind == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) lenovo_game_iv_drag_float_remind.getLayoutParams());
        if (layoutParams == null) {
            return;
        }
        //show reminds icon at top
        if (direction == topLength) {
            layoutParams.gravity = Gravity.BOTTOM;
        }

        //show reminds icon on right
        if (direction == rightLength) {
            layoutParams.gravity = Gravity.START;
        }

        //show reminds icon on left
        if (direction == leftLength) {
            layoutParams.gravity = Gravity.END;
        }
    }

    /**
     * move view param
     *
     * @param x margin left
     * @param y margin top
     */
    public void resetLayout(int x, int y) {
        // Fresh wrap-content params each call, with absolute margins; bringToFront keeps the ball
        // above the parent's other children.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        contentView.bringToFront();
        dragView.setLayoutParams(layoutParams);

        lastX = x;
        lastY = y;
    }

    private void initData() {
        dragView.measure(0, 0);
        width = dragView.getWidth();
        height = dragView.getHeight();

        //initialized left
        curY = maxY / 5 + 3 * height / 2;
        curX = -width * 2 / 3;

        //set up last position
        if (lastY == 0) {
            lastY = curY;
        } else {
            if (lastY > maxY) {
                lastY = maxY;
            }
        }

        if (lastX == 0) {
            lastX = curX; //to the left of the page
        } else {
            if (lastX > maxX) {
                lastX = maxX - width;
            }
        }

        resetLayout(lastX, lastY);
    }


    private void initAnimation() {
        // The hint plays only while FloatBallManager.dragFloatAdded is false.
        if (contentView != null && !FloatBallManager.dragFloatAdded) {
            goAnimation();
        }
    }


    /**
     * hint animation: slide the ball out, then back
     */
    private void goAnimation() {
        // After 1 s the ball slides right by its own width: each tick adds width/50, so 50 ticks
        // cover it. From the default X of minus two thirds width it ends fully visible; then,
        // after 1.5 s, backAnimation returns it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            final float moveEnd = width;//number of pixels move
            final float speed = moveEnd / 1000.0f;
            final TickTimer timer = new TickTimer(1000, 10, false) {
                private int offset;
                private int count;

                @Override
                public void onTick(long millisUntilFinished) {
                    offset = (int) (++count * (speed * 20));
                    LeDragFloatView.this.resetLayout(curX + offset, curY);
                }

                @Override
                public void onFinish() {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backAnimation(curX + offset, moveEnd);
                        }
                    }, 1500);
                }
            };
            timer.start();
            }
        }, 1000);

    }

     /**
     * slide the ball back after the hint animation
     * @param toPosX start X of the backward slide
     */
    private void backAnimation(final int toPosX, final float moveEnd) {
        // Same step as the outward slide, moving left from toPosX; onFinish snaps back to curX and
        // curY and restores the remind icon from FloatBallManager.
        final float speed = moveEnd / 1000.0f;
        final TickTimer timer = new TickTimer(1000, 10, false) {
            private int offset;
            private int count;

            @Override
            public void onTick(long millisUntilFinished) {
                offset = (int) (++count * (speed * 20));
                LeDragFloatView.this.resetLayout(toPosX - offset, curY);
            }

            @Override
            public void onFinish() {
                LeDragFloatView.this.resetLayout(curX, curY);
                LeDragFloatView.this.notifyReminds(FloatBallManager.hasReminds);
            }
        };
        timer.start();


    }
}
