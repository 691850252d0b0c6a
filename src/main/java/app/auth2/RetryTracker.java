/*
 * Counts one user's recent login failures, treating only failures within ten minutes of the newest
 * one as recent. Up to five timestamps plus the count are kept in a per-user SharedPreferences
 * file. Each recordFailure loads that state, adds the new failure, drops slots that fall outside
 * the window and saves it again. clearState zeroes the stored values.
 */
package app.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.game.utility.LogUtil;

/**
 * The single constant INIT serves as the one shared instance; its fields are overwritten from
 * preferences on every recordFailure.
 */
public enum RetryTracker {
    INIT;
    /**
     * Static, and so shared by every caller; it is also reloaded from the preferences file of
     * whichever user was passed last.
     */
    public static int failTime = 0;
    /**
     * Failure timestamps in milliseconds, oldest in firstTime; a 0 marks an empty slot.
     */
    public long firstTime = 0;
    public long secondTime = 0;
    public long thirdTime = 0;
    public long fourthTime = 0;
    public long fifthTime = 0;

    RetryTracker() {
    }

    // Failures older than ten minutes drop out of the counted window
    public void recordFailure(Context context, String username) {
        LogUtil.i("yyy", "failTime=" + failTime);
        // Loading first makes the count and slots belong to this username before the new failure
        // is added.
        loadState(context, username);
        failTime++;
        if (failTime > 5) {
            // Five times are kept: the oldest drops out and this one counts as the fifth
            failTime = 5;
            shiftOnce();
        }
        // The new time goes into the slot for the new count. Each later gap is then checked from
        // the newest earlier slot back to the oldest, and the first gap of ten minutes or more
        // decides how many slots survive.
        if (failTime == 1) {
            firstTime = System.currentTimeMillis();
            LogUtil.i("yyy", "1");
            saveState(context, username);
        } else if (failTime == 2) {
            secondTime = System.currentTimeMillis();
            if (secondTime - firstTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "2");
                failTime = 1;
                resetTimes();
                saveState(context, username);
            } else {
                saveState(context, username);
            }
        } else if (failTime == 3) {
            thirdTime = System.currentTimeMillis();
            // Example: failures at minutes 0, 3 and 12 give a 9-minute gap to the second but 12
            // minutes to the first, so the third branch keeps minutes 3 and 12 with a count of 2.
            if (thirdTime - secondTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "3");
                failTime = 1;
                shiftTwice();
                saveState(context, username);
            } else if (thirdTime - firstTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "4");
                failTime = 2;
                shiftOnce();
                saveState(context, username);
            } else {
                saveState(context, username);
            }
        } else if (failTime == 4) {
            fourthTime = System.currentTimeMillis();
            // A gap of ten minutes or more to the third slot leaves only this failure; resetTimes
            // stamps the current time again rather than copying fourthTime.
            if (fourthTime - thirdTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "5");
                failTime = 1;
                resetTimes();
                saveState(context, username);
            } else if (fourthTime - secondTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "6");
                failTime = 2;
                shiftTwice();
                saveState(context, username);
            } else if (fourthTime - firstTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "7");
                failTime = 3;
                shiftOnce();
                saveState(context, username);
            } else {
                saveState(context, username);
            }
        } else if (failTime == 5) {
            fifthTime = System.currentTimeMillis();
            // Only reached after the cap above, so an old fifth slot has already been shifted down
            // and cleared.
            if (fifthTime - fourthTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "8");
                failTime = 1;
                resetFromFifth();
                saveState(context, username);
            } else if (fifthTime - thirdTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "9");
                failTime = 2;
                shiftThreeTimes();
                saveState(context, username);
            } else if (fifthTime - secondTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "10");
                failTime = 3;
                shiftTwice();
                saveState(context, username);
            } else if (fifthTime - firstTime >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "11");
                failTime = 4;
                shiftOnce();
                saveState(context, username);
            } else {
                saveState(context, username);
            }
        }
    }

    public final void saveState(Context context, String username) {
        // The file name is built from the username, so each user has a separate store.
        SharedPreferences preference = context.getSharedPreferences(username + "_share_preference_for_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("failTime", failTime);
        editor.putLong("startTimeOne", firstTime);
        editor.putLong("startTimeTwo", secondTime);
        editor.putLong("startTimeThree", thirdTime);
        editor.putLong("startTimeFour", fourthTime);
        editor.putLong("startTimeFive", fifthTime);
        // commit writes synchronously, so the next loadState sees these values.
        editor.commit();
    }

    /**
     * Leaves only the current time as the single remaining failure.
     */
    public final void resetTimes() {
        firstTime = System.currentTimeMillis();
        secondTime = 0;
        thirdTime = 0;
        fourthTime = 0;
        fifthTime = 0;
    }

    public final void loadState(Context context, String username) {
        SharedPreferences preference = context.getSharedPreferences(username + "_share_preference_for_notice", Context.MODE_PRIVATE);
        failTime = preference.getInt("failTime", 0);

        // A missing key keeps the value already in memory, while a missing count falls back to 0.
        firstTime = preference.getLong("startTimeOne", firstTime);
        secondTime = preference.getLong("startTimeTwo", secondTime);
        thirdTime = preference.getLong("startTimeThree", thirdTime);
        fourthTime = preference.getLong("startTimeFour", fourthTime);
        fifthTime = preference.getLong("startTimeFive", fifthTime);
    }

    /**
     * Drops the oldest slot and moves the rest one place toward firstTime.
     */
    public final void shiftOnce() {
        firstTime = secondTime;
        secondTime = thirdTime;
        thirdTime = fourthTime;
        fourthTime = fifthTime;
        fifthTime = 0;
    }

    /**
     * Drops the two oldest slots, so thirdTime becomes the first.
     */
    public final void shiftTwice() {
        firstTime = thirdTime;
        secondTime = fourthTime;
        thirdTime = fifthTime;
        fourthTime = 0;
        fifthTime = 0;
    }

    /**
     * Keeps only the fourth and fifth slots, now first and second.
     */
    public final void shiftThreeTimes() {
        firstTime = fourthTime;
        secondTime = fifthTime;
        thirdTime = 0;
        fourthTime = 0;
        fifthTime = 0;
    }

    /**
     * Keeps only the fifth slot, as the first.
     */
    public final void resetFromFifth() {
        firstTime = fifthTime;
        secondTime = 0;
        thirdTime = 0;
        fourthTime = 0;
        fifthTime = 0;
    }

    /**
     * Returns the in-memory count from the last load or record; clearState does not change it.
     */
    public int getFailTime() {
        return failTime;
    }

    /**
     * Only the stored values are zeroed, so the next recordFailure starts again from a count of 0.
     */
    public void clearState(Context context, String username) {
        SharedPreferences preference = context.getSharedPreferences(username + "_share_preference_for_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("failTime", 0);
        editor.putLong("startTimeOne", 0);
        editor.putLong("startTimeTwo", 0);
        editor.putLong("startTimeThree", 0);
        editor.putLong("startTimeFour", 0);
        editor.putLong("startTimeFive", 0);
        editor.commit();
    }
}
