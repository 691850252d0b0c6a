/*
 * Keeps one draggable floating ball on the game's current activity, along with the content dialog
 * the ball opens. init must run first: it creates the weak activity list, registers lifecycle
 * callbacks and asks the server whether the ball is enabled; that answer arrives later through a
 * callback. After that, each resume either hides the ball for a logged-out user or calls
 * attachFloatTo, which rebuilds the ball on the new activity's decor view. State is split between
 * static fields (enabled flag, server URL, current activity, activity list, remind flag) and
 * fields of the single INIT constant (decor view, ball, dialog).
 */
package app.floatball;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.ui.LeFloatContentDialog;
import com.lenovo.game.ui.LeGameAcShowActivity;
import com.lenovo.game.utility.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 悬浮球管理类
 */
public enum FloatBallManager {
    INIT;

    /**
     * Read before any ball is created; set from the init response and cleared when the user
     * removes the ball.
     */
    public static boolean floatEnabled;
    public static String serverUrl = "https://float.example/";


    public ViewGroup decorView;

    /**
     * Written by the remind check's callback, so it stays false until that answer arrives.
     */
    public static boolean hasReminds;

    public LeDragFloatView dragFloatView;
    public static boolean dragFloatAdded;

    public static boolean setFloatEnabled(boolean enabled) {
        return floatEnabled = enabled;
    }

    public static String setServerUrl(String serverUrl) {
        return FloatBallManager.serverUrl = serverUrl;
    }

    public static boolean isFloatEnabled() {
        return floatEnabled;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * The last activity handled by attachFloatTo, set even while the ball is disabled; the dialog
     * and show page are launched from it.
     */
    public static Activity currentActivity;

    /**
     * True only when an activity is set and it is neither finishing nor destroyed; the dialog and
     * page launches below check it.
     */
    public static boolean isActivityAlive() {
        return currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed();
    }

    /**
     * Weak references to activities created after init, so tracking them does not keep them in
     * memory; null before init.
     */
    public static List<WeakReference<Activity>> activityRefs;

    /**
     * Finishes each tracked activity that is still reachable; cleared references are skipped, and
     * before init nothing happens.
     */
    public void finishActivities() {
        if (activityRefs != null) {
            for (WeakReference<Activity> activityWeakReference : activityRefs) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public void init(final Activity activity) {
        activityRefs = new ArrayList<>();
        // The enable flag and server address come back asynchronously; until then floatEnabled
        // keeps its previous value, so resumes before the answer attach no ball.
        FloatRemindHelper.INIT.requestInitType(activity, new FloatDataListener<String>() {
            @Override
            public void onInitBack(boolean success, String server) {
                if (!TextUtils.isEmpty(server)) {
                    // A literal "null" in any letter case is treated like no address, keeping the
                    // current URL.
                    if(!TextUtils.equals(server.toLowerCase(), "null")){
                        setServerUrl(server);
                    }
                }

                AnalyticsDataHelper.event_SdkNew("SDK_001");

                // Once the flag is known the ball is placed on the activity given to init, unless
                // it is disabled or the activity is excluded.
                setFloatEnabled(success);
                if (isFloatEnabled()) {
                    AnalyticsDataHelper.event_FloatBall("Suspended_ball_001");
                }
                //初始化
                showFloatOn(FloatBallManager.this, activity);
            }
        });
        activity.getApplication()
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        if (activityRefs != null) {
                            WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
                            activityRefs.add(weakReference);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // For a logged-out user the view is detached but kept; the rebuild
                        // condition in attachFloatTo restores it on the next logged-in resume.
                        if (!AccountAuthHelper.INIT.isLoggedIn(activity)) {
                            hideDragFloat();
                        } else {
                            showFloatOn(FloatBallManager.this, activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activityRefs != null) {
                            // 按引用的 Activity 比较
                            Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
                            while (iterator.hasNext()) {
                                // Drops every entry for the destroyed activity; references already
                                // cleared by the collector stay in the list.
                                if (iterator.next().get() == activity) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                });
        // Runs independently of the init request above; its answer only updates hasReminds.
        String remindMaxId = FloatRemindHelper.INIT.getRemindMaxId(activity);
        FloatRemindHelper.INIT.checkRemind(activity, remindMaxId, new FloatDataListener() {
            @Override
            public void onRemindBack(boolean hasReminds, Object data) {
                FloatBallManager.hasReminds = hasReminds;
            }
        });
    }

    public static void showFloatOn(FloatBallManager manager, Activity activity) {
        manager.attachFloatTo(activity);
    }

    /**
     * Reads the field at call time, so listeners act on whichever ball currently exists, even one
     * built after they were created.
     */
    public static LeDragFloatView getDragFloatView(FloatBallManager fb) {
        return fb.dragFloatView;
    }

    public final void attachFloatTo(Activity activity) {
        String activityClassName = activity.getClass().getSimpleName();
        LogUtil.i("FloatBiz", "----onActivityResumed-----" + activityClassName);
        // The simple class name is matched by substring against this fixed text, so a name found
        // anywhere in it gets no ball and leaves the current activity unchanged.
        if (!"FlexibleActivity,QuiteActivity,AdvertisementActivity,PayActionActivity,PayPhoneCardActivity,PayH5Activity,H5PayActivity,H5AuthActivity,LeGameAcShowActivityPsLoginActivityLgPsLoginCommonActivity".contains(activityClassName)) {
            // Resuming the same activity keeps its ball. A different activity rebuilds it, and so
            // does one left without its own attached ball (resumed before the float config came,
            // or hidden while logged out), unless the content dialog has taken the ball off. The
            // current activity and decor view are updated even while the ball is disabled.
            if (currentActivity == null || currentActivity != activity || dragFloatView == null
                    || dragFloatView.mActivity != activity
                    || !dragFloatView.hasParent() && (contentDialog == null || !contentDialog.isShowing())) {
                // Because && binds tighter than ||, the dialog check above applies only when the
                // old ball has no parent.
                currentActivity = activity;
                decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
                Rect globalRect = new Rect();
                decorView.getGlobalVisibleRect(globalRect);
                if (isFloatEnabled()) {
                    // The old ball is removed first so it does not stay on the previous activity's
                    // window.
                    if (dragFloatView != null) dragFloatView.remove();

                    LogUtil.i("FloatBiz", "--dragFloatView--addParent-----");
                    dragFloatView = new LeDragFloatView(
                            currentActivity, decorView,
                            new FloatViewActionListener() {
                                @Override
                                public void onClick() {
                                    showContentDialog();
                                    AnalyticsDataHelper.event_FloatBall("Suspended_ball_002");

                                }

                                @Override
                                public void onRemoveFloat() {
                                    // This disables the ball for the whole process; later resumes
                                    // create none until the flag is set true again, for example by
                                    // a new init response.
                                    FloatBallManager.setFloatEnabled(false);
                                    getDragFloatView(FloatBallManager.this).remove();
                                }
                            });
                    dragFloatView.addParent();
                    dragFloatAdded = true;
                }
            }
        }
    }

    public LeFloatContentDialog contentDialog;

    /**
     * Does nothing until attachFloatTo has set a decor view, or when the current activity is no
     * longer alive.
     */
    public void showContentDialog() {
        if (decorView != null && isActivityAlive()) {
            if (dragFloatView != null) dragFloatView.remove();
            contentDialog = new LeFloatContentDialog(currentActivity,
                    new FloatViewActionListener() {
                        @Override
                        public void notifyUpdateRemind(boolean hasReminds) {
                            // Remind badges reach the ball only while it is attached; a detached
                            // ball misses them.
                            if (getDragFloatView(FloatBallManager.this) != null && getDragFloatView(FloatBallManager.this).hasParent())
                                getDragFloatView(FloatBallManager.this).notifyReminds(hasReminds);
                        }

                        @Override
                        public void onPopupDismiss() {
                            // Puts the ball back on dismissal unless the user disabled the float
                            // meanwhile or it is already attached.
                            if (isFloatEnabled() && getDragFloatView(FloatBallManager.this) != null && !getDragFloatView(FloatBallManager.this).hasParent())
                                getDragFloatView(FloatBallManager.this).addParent();
                        }
                    });
            contentDialog.showPopup();
        }
    }

    /**
     * Opens the URL from the current activity; ignored while no live activity is set.
     */
    public void startShowActivity(String url) {
        if (decorView != null && isActivityAlive()) {
            LeGameAcShowActivity.startActivity(currentActivity, url);
        }
    }

    /**
     * Detaches without clearing the field, so the same instance can be re-attached or replaced
     * later.
     */
    public void hideDragFloat() {
        if (dragFloatView != null && dragFloatView.hasParent()) {
            dragFloatView.remove();
        }
    }
}
