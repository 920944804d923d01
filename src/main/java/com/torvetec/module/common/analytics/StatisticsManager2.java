/*
 * Reports a next-day retention event once. An eagerly created singleton builds a
 * NextDayRetainListener on class load. The listener reports at once if today is the day after
 * install, or sets a one-time alarm for the next midnight if today is the install day. A flag in
 * AppInstallInfo stops a second report, and uploadData logs the event code and resets buy-channel
 * statistics through BuyChannelManager.
 */
package com.torvetec.module.common.analytics;

import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;
import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;
import com.torvetec.module.common.util.TimeUtils;

import java.util.Map;

/**
 * 统计管理类
 *
 */
public class StatisticsManager2 {

    /**
     * Created when the class is initialised, so the first access runs scheduleRetainCheck, which
     * needs CommerceEnv to already hold a context.
     */
    private static StatisticsManager2 instance = new StatisticsManager2();

    private NextDayRetainListener retainListener;

    private StatisticsManager2() {
        initRetainListener();
    }

    private void initRetainListener() {
        retainListener = new NextDayRetainListener();
        // 尝试上报
        retainListener.scheduleRetainCheck();
    }

    public static StatisticsManager2 getInstance() {
        return instance;
    }

    /**
     * optCode and optValues reach only the log; the call's effect is the BuyChannelManager reset.
     */
    private static void uploadData(Context context, String optCode, Map<String, Object> optValues) {
        if (LogUtils.isShowLog()) {
            LogUtils.i("BaseStatistics", "AFStatistic-uploadData: optCode=" + optCode + "\t" + (optValues != null ? optValues.toString() : ""));
        }
        BuyChannelManager.resetChannelStatistics();
    }

    /**
     * 不大于1日留存统计开关的监听对象
     */
    static class NextDayRetainListener implements CustomAlarm.OnAlarmListener {

        /**
         * 策划check次日留存开启开关相关事件
         */
        public void scheduleRetainCheck() {

            // Nothing is scheduled once the event has been reported.
            if (isRetainReported()) {
                return;
            }

            Context context = CommerceEnv.instance.getContext();

            // 已安装天数
            long curTime = System.currentTimeMillis();
            long installTime = AppInstallInfo.getInstance().getFirstInstallTime();
            // Calendar days since the install day, e.g. installed on day 100 and now day 101 gives
            // 1, and installed on 31 December and now 1 January gives 1 as well; a year or more
            // after the install gives more than 1.
            int days = TimeUtils.daysBetween(installTime, curTime);

            // Negative days, meaning an install time after now, also stop here, so the event is
            // handled only on the install day or the day after it.
            if (days < 0 || days > 1) {
                // 不在首日或次日范围内，不处理
                return;
            }

            if (days == 1) {
                // 今天已经是次日，立马上报
                reportNextDayRetain();
            } else {//days == 0
                // 今天是首日安装
                // 定时
                // 算下今天还剩多久到明天

                // 明天
                // Midnight after the install day; e.g. installed at 22:30 and checked at 23:00
                // gives a delay of one hour.
                long nextMidnight = installTime + TimeUtils.millisUntilNextDay(installTime);

                // 明天与今天的间隔
                long delay = nextMidnight - System.currentTimeMillis();

                // 一次性定时器
                CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("com.torvetec.module.common");
                // 随便找一个用于识别的唯一值
                alarm.alarmOneTime(58461, delay, true, this);
            }
        }

        /**
         * Reacts only to alarm id 58461 set in scheduleRetainCheck; any other alarm id delivered
         * to this listener is ignored.
         */
        @Override
        public void onAlarm(int alarmType) {
            // 定时器收到回调
            // 就上报次日留存
            if (58461 == alarmType) {
                reportNextDayRetain();
            }
        }

        /**
         * Checks the flag again because both the alarm and the direct path reach here. The flag is
         * set only after uploadData returns, so an exception there leaves it unset for a later
         * attempt.
         */
        private void reportNextDayRetain() {
            // 避免重复上报
            if (isRetainReported()) {
                return;
            }

            // af_nextday_retain
            String aid = "af_nextday_retain";
            StatisticsManager2.uploadData(CommerceEnv.instance.getContext(), aid, null);
            markRetainReported();
        }

        /**
         * 是否已进行过次日留存事件上报
         */
        private boolean isRetainReported() {
            return AppInstallInfo.getInstance().isAfOnlyNextDayRetain();
        }

        /**
         * 设置已进行过次日留存事件上报标识
         */
        private void markRetainReported() {
            AppInstallInfo.getInstance().markAfOnlyNextDayRetain();
        }
    }
}
