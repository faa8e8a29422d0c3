/*
 * Sends one event number and the current user id to /stat/report with no callback, so the outcome
 * is only logged.
 */
package com.brivivia.sdk.common.statistic;

import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.data.remote.ApiClient;

public class StatisticsReporter {

    public static void report(int event) {
        ApiClient.call("/stat/report", null, "event", event, "userId", UserSession.getUserId());
    }
}
