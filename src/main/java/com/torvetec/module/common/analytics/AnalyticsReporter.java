/*
 * Turns app actions into analytics events. Each static method builds an EventBuilder from the
 * context in CommerceEnv.instance, a fixed event id and up to four string values, then hands the
 * built event to the inherited upload. Many methods call reportEventWithValue or
 * reportEventWithTwoValues; these fill unused int slots with -1 and pass down to
 * reportEventWithFourValues, where any negative slot becomes null. Other methods set value slots
 * directly, so which slot (value1, value2 or value4) carries a parameter differs from method to
 * method and must be kept when editing. reportNextDayMain is the only method that reads state: the
 * first install time and a persisted flag in SecondDayPrefs.
 */
package com.torvetec.module.common.analytics;

import android.text.TextUtils;

import com.calnenor.ad.commerce.CommerceEnv;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.util.TimeUtils;
import com.torvetec.module.framework.statistic.BaseStatistic;
import com.torvetec.module.framework.statistic.event.EventBuilder;

/**
 * <p>
 * Description 数据统计上报辅助类。打点EventId为 xxx_x000 的格式。<br>
 * _a000表示点击事件<br>
 * _suc 表示成功事件<br>
 * _f000表示入口展示行为<br>
 * _back 表示回退事件<br>
 * _close 表示关闭事件<br>
 * _cancel 表示取消事件  <br>
 */
public class AnalyticsReporter extends BaseStatistic {

    /**
     * 应用使用时长，单位毫秒
     */
    public static void reportAppUseDuration(long durationMillis) {
        // Starts at 0 so a zero or negative duration is reported as 0 rather than as a negative
        // count.
        int duration = 0;
        if (durationMillis > 0) {
            // Integer division truncates to whole seconds, e.g. 65,999 ms becomes 65 and 999 ms
            // becomes 0.
            duration = (int) (durationMillis / 1000L);
        }
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "app_use_dur")
                .setValue1(String.valueOf(duration)).build());
    }

    /**
     * 存储权限获取
     */
    public static void reportStorageAcquire(String permission) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "storage_acq")
                .setValue1(permission).build());
    }

    /**
     * 点击各主功能按钮
     *
     * @param clickId 主功能按钮id
     */
    public static void reportMainFunc(int clickId) {
        // The id goes into value1 as its decimal string, e.g. 3 becomes "3". A negative id is sent
        // as it is, unlike in reportEventWithValue, which drops negatives.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "main_func_a000")
                .setValue1(String.valueOf(clickId)).build());
    }

    /**
     * 进入主界面后 加载大约花费时间，单位毫秒
     */
    public static void reportMainLoadTime(long cost) {
        // Same conversion as in reportAppUseDuration: a non-positive cost stays 0 and the rest is
        // truncated, e.g. 1,500 ms is sent as 1.
        int costSeconds = 0;
        if (cost > 0) {
            costSeconds = (int) (cost / 1000L);
        }
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "main_load_time")
                .setValue1(String.valueOf(costSeconds)).build());
    }

    public static void reportMainHome() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "main_home_a000").build());
    }

    public static void reportMainExit() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "main_exit_a000").build());
    }

    public static void reportWpList(int value1, int value2) {
        // Both ints are written directly as decimal strings with no negative filter, so -1 here is
        // sent as "-1" rather than dropped.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_list_a000")
                .setValue1(String.valueOf(value1)).setValue2(String.valueOf(value2)).build());
    }

    public static void reportClassifyWp(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "classify_wp_a000")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportVipWp(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "vip_wp_a000")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportVipOld() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "vip_old_a000").build());
    }

    // 编辑页
    public static void reportEd(String value) {
        // The text goes into value2, as in the show events below, while reportEdMainAction puts
        // its text in value1.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_a000").setValue2(value).build());
    }

    public static void reportEdMainShow(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_main_f000").setValue2(value).build());
    }

    public static void reportEdMainAction(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_main_a000").setValue1(value).build());
    }

    public static void reportEdFilterShow(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_filter_f000").setValue2(value).build());
    }

    public static void reportEdOldShow(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_old_f000").setValue2(value).build());
    }

    public static void reportEdStickerShow(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_sticker_f000").setValue2(value).build());
    }

    public static void reportEdStickerVipAction(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_sticker_vip_a000")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdStickerVipSuccess(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_sticker_vip_suc")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdOldVipAction(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_old_vip_a000")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdOldVipSuccess(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_old_vip_suc")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdFilterVipAction(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_filter_vip_a000")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdFilterVipSuccess(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_filter_vip_suc")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportEdSure(String value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_sure_a000").setValue2(value).build());
    }

    public static void reportEdMainSave() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_main_save_a000").build());
    }

    public static void reportEdSaveShow() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_save_f000").build());
    }

    /**
     * 上报值：true 为 "1"，false 为 "2"
     */
    public static void reportEdSaveAction(boolean value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "ed_save_a000").setValue1(value ? "1" : "2")
                .build());
    }

    // 壁纸
    public static void reportWpDownload(int value1, int value2) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_download_a000")
                .setValue1(String.valueOf(value1)).setValue2(String.valueOf(value2)).build());
    }

    public static void reportWpPay(int value1, int value2) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_pay_a000")
                .setValue1(String.valueOf(value1)).setValue2(String.valueOf(value2)).build());
    }

    public static void reportWpPaySuccess(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_pay_suc")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportWpPaySure(int value) {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_pay_sure")
                .setValue1(String.valueOf(value)).build());
    }

    public static void reportWpUse(int value1, int value2, String value4) {
        // value3 is left unset and the string rides in value4, so the two ints and the string
        // occupy value1, value2 and value4.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "wp_use_a000")
                .setValue1(String.valueOf(value1)).setValue2(String.valueOf(value2)).setValue4(value4).build());
    }

    /**
     * 次日回访打点，每台设备只上报一次
     */
    public static void reportNextDayMain() {
        long currentTime = System.currentTimeMillis();
        // The install time is compared with now only through daysBetween, so nothing is sent on
        // the install day itself or on any day after the first following one.
        long firstInstallTime = AppInstallInfo.getInstance().getFirstInstallTime();
        // Days are compared by calendar day in the default time zone, so the day boundary follows
        // the device's current zone setting, not by elapsed 24-hour periods. For example, an
        // install at 23:59 on day 100 followed by an open at 00:01 on day 101 counts as the next
        // day, as does 1 January after an install on 31 December.
        if (TimeUtils.daysBetween(firstInstallTime, currentTime) == 1) {
            // The flag is checked and then written before upload is called. Any later call that
            // reaches this branch, in the same run or after a restart, therefore skips the event,
            // whatever this upload does.
            if (!SecondDayPrefs.getInstance().hasUploadedSecondDay()) {
                SecondDayPrefs.getInstance().markSecondDayUploaded();
                upload(new EventBuilder(CommerceEnv.instance.getContext(), "main_nextday_f000")
                        .build());
            }
        }
    }

    /**
     * 通知栏弹出
     */
    public static void reportNotiShow() {
        // reportSimpleEvent passes -1 into every slot, so all four values end up null.
        reportSimpleEvent("noti_f000");
    }

    /**
     * 通知栏点击
     */
    public static void reportNotiAction() {
        reportSimpleEvent("noti_a000");
    }

    // cut 列表
    public static void reportCutListShow() {
        reportSimpleEvent("cut_list_f000");
    }

    public static void reportCutListAction(int adItem) {
        // The item index lands in value1. A negative index is turned into null by
        // reportEventWithFourValues rather than sent.
        reportEventWithValue("cut_list_a000", adItem);
    }

    public static void reportCutListBack() {
        reportSimpleEvent("cut_list_back");
    }

    // cut 详情
    public static void reportCutDetailShow() {
        reportSimpleEvent("cut_detail_f000");
    }

    public static void reportCutDetailAction() {
        reportSimpleEvent("cut_detail_a000");
    }

    public static void reportCutDetailBack() {
        reportSimpleEvent("cut_detail_back");
    }

    // cut 素材下载
    public static void reportCutSourceDownloadShow() {
        reportSimpleEvent("cut_sourcedownload_f000");
    }

    public static void reportCutSourceDownloadBack() {
        reportSimpleEvent("cut_sourcedownload_back");
    }

    // cut 完成页
    public static void reportCutDoneShow() {
        reportSimpleEvent("cut_detaildone_f000");
    }

    public static void reportCutDoneAction() {
        reportSimpleEvent("cut_detaildone_a000");
    }

    public static void reportCutDoneBack() {
        reportSimpleEvent("cut_detaildone_back");
    }

    // CUT SDK
    public static void reportCutSdkShow() {
        reportSimpleEvent("cut_sdk_f000");
    }

    public static void reportCutSdkResult(int code) {
        // A negative result code is treated as absent and sent as null, so only codes of 0 or more
        // appear in the event.
        reportEventWithValue("cut_sdk_result", code);
    }

    // CUT 编辑
    public static void reportCutEdShow() {
        reportSimpleEvent("cut_ed_f000");
    }

    public static void reportCutEdSourceAction(int sourceId) {
        reportEventWithValue("cut_ed_source_a000", sourceId);
    }

    public static void reportCutEdSourceSuccess(int sourceId) {
        reportEventWithValue("cut_ed_source_suc", sourceId);
    }

    public static void reportCutEdSure() {
        reportSimpleEvent("cut_ed_sure_a000");
    }

    public static void reportCutEdBack() {
        reportSimpleEvent("cut_ed_back");
    }

    // CUT 保存
    public static void reportCutSaveShow() {
        reportSimpleEvent("cut_save_f000");
    }

    public static void reportCutSaveAction() {
        reportSimpleEvent("cut_save_a000");
    }

    /**
     * 主页功能广告位
     */
    public static void reportMainFuncAdShow(int adIndex) {
        // The -1 leaves value1 empty, so adIndex travels in value2 here and in
        // reportMainFuncAdSuccess. reportMainFuncAdAction instead puts adIndex in value1 and the
        // item in value2.
        reportEventWithTwoValues("main_funcad_f000", -1, adIndex);
    }

    public static void reportMainFuncAdAction(int adIndex, int adItem) {
        reportEventWithTwoValues("main_funcad_a000", adIndex, adItem);
    }

    public static void reportMainFuncAdSuccess(int adIndex) {
        reportEventWithTwoValues("main_funcad_suc", -1, adIndex);
    }

    /**
     * 视频引导
     */
    public static void reportMainVideoGuideShow(int eventId) {
        // Here eventId is a value, not the analytics event id. It goes into value1 of the fixed
        // "main_videoguide_f000" event, and a negative eventId becomes null.
        reportEventWithValue("main_videoguide_f000", eventId);
    }

    public static void reportMainVideoGuideAction(int eventId) {
        reportEventWithValue("main_videoguide_a000", eventId);
    }

    public static void reportMainVideoGuideClose(int eventId) {
        reportEventWithValue("main_videoguide_close", eventId);
    }

    public static void reportMainVideoGuideSuccess(int eventId) {
        reportEventWithValue("main_videoguide_suc", eventId);
    }

    /**
     * 其他引导
     */
    public static void reportMainOtherGuideShow(int eventId) {
        reportEventWithValue("main_otherguide_f000", eventId);
    }

    public static void reportMainOtherGuideAction(int eventId) {
        reportEventWithValue("main_otherguide_a000", eventId);
    }

    public static void reportMainOtherGuideClose(int eventId) {
        reportEventWithValue("main_otherguide_close", eventId);
    }

    /**
     * 功能引导
     */
    public static void reportMainFuncClickGuideShow(int eventId) {
        reportEventWithValue("main_funcclickguide_f000", eventId);
    }

    public static void reportMainFuncClickGuideAction(int eventId) {
        reportEventWithValue("main_funcclickguide_a000", eventId);
    }

    public static void reportMainFuncClickGuideCancel(int eventId) {
        reportEventWithValue("main_funcclickguide_cancel", eventId);
    }


    /**
     * lw 引导入口展示
     */
    public static void reportLwGuide() {
        // The builder is used directly with no value setters, unlike reportSimpleEvent, which
        // routes through reportEventWithFourValues with explicit null values.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "lwguide_f000").build());
    }

    /**
     * 点击使用
     */
    public static void reportLwGuideUse() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "lwguide_use_a000").build());
    }

    /**
     * 点击返回
     */
    public static void reportLwGuideBack() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "lwguide_back_a000").build());
    }

    /**
     * lw 引导成功
     */
    public static void reportLwGuideSuccess() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "lwguide_suc").build());
    }

    /**
     * lw 开关统计
     */
    public static void reportLwSwitch() {
        upload(new EventBuilder(CommerceEnv.instance.getContext(), "lw_switch").build());
    }

    /**
     * 上传 int 参数的事件
     */
    public static void reportEventWithValue(String eventId, int value) {
        // Fills the remaining slots with -1 and passes down the chain. For example,
        // reportEventWithValue("x", 3) ends with value1 "3" and value2 to value4 null, since each
        // -1 becomes null.
        reportEventWithTwoValues(eventId, value, -1);
    }

    public static void reportEventWithTwoValues(String eventId, int value1, int value2) {
        reportEventWithThreeValues(eventId, value1, value2, -1);
    }

    public static void reportEventWithThreeValues(String eventId, int value1, int value2, int value3) {
        reportEventWithFourValues(eventId, value1, value2, value3, -1);
    }

    /**
     * 上传 int 参数的事件，负数表示不上报该参数
     */
    public static void reportEventWithFourValues(String eventId, int value1, int value2, int value3, int value4) {
        // Each negative number is mapped to null for its slot, while 0 and positive numbers become
        // decimal strings; e.g. (5, -1, 0, -7) sends "5", null, "0", null.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), eventId)
                .setValue1(value1 < 0 ? null : String.valueOf(value1))
                .setValue2(value2 < 0 ? null : String.valueOf(value2))
                .setValue3(value3 < 0 ? null : String.valueOf(value3))
                .setValue4(value4 < 0 ? null : String.valueOf(value4))
                .build());
    }

    /**
     * 上传 String 类型的参数
     */
    public static void reportEventWithStrings(String eventId, String value1,
                                              String value2, String value3,
                                              String value4) {
        // TextUtils.isEmpty is true for both null and "", so an empty string is sent as null, the
        // same as a missing value. A string of only spaces is kept.
        upload(new EventBuilder(CommerceEnv.instance.getContext(), eventId)
                .setValue1(TextUtils.isEmpty(value1) ? null : value1)
                .setValue2(TextUtils.isEmpty(value2) ? null : value2)
                .setValue3(TextUtils.isEmpty(value3) ? null : value3)
                .setValue4(TextUtils.isEmpty(value4) ? null : value4)
                .build());
    }

    public static void reportSimpleEvent(String eventId) {
        // Used for value-free events: the -1 here and the -1 defaults further down the chain leave
        // all four slots null.
        reportEventWithValue(eventId, -1);
    }

}
