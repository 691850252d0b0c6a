package com.lenovo.lsf.gamesdk;

/**
 * Receives the online-time reports of OnLineStatisticsClass.
 */
public interface OnLineImpl {

    void onReportDuration(String duration);

    void onReportAlive();
}
