/*
 * Initializes the TT ad SDK once and keeps its direct-download network list in line with two
 * flags: store package and bulk buyer. The flags pick one of two fixed arrays. initWithFlags puts
 * that array into the config, and after init updateDownloadPolicy passes a changed choice to the
 * ad manager. Flag updates made before init are only stored, so init(context) picks them up later.
 */
package com.calnenor.ad.commerce;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.util.ListUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 穿山甲Sdk初始化控制类<br>
 * 通过判断是否商店正式包、是否买量用户来判断是否允许穿山甲SDK下载
 */
public class TTAdInitializer {

    /**
     * compareAndSet on this flag makes the init body run at most once, even when several threads
     * call.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**是否是商店包*/
    private static boolean storePackage = false;
    /**是否是买量用户*/
    private static boolean bulkBuyer = false;

    /**
     * After init this is always one of the two arrays below, which lets updateDownloadPolicy
     * compare by reference.
     */
    private static int[] currentDownloadPolicy = null;
    private static int[] noDirectDownload = new int[]{0};
    private static int[] directDownloadPolicy = new int[]{4, 5, 3, 2, 1};

    /**
     * 初始化穿山甲SDK<br>
     * 使用当前记录的商店包、买量用户标记
     */
    public static void init(Context context) {
        // Uses the flags last stored by the setters or by updateDownloadPolicy.
        initWithFlags(context, storePackage, bulkBuyer);
    }

    /**
     * 初始化穿山甲SDK
     */
    public static void initWithFlags(Context context, boolean storePackage, boolean bulkBuyer) {
        // Later calls do nothing, and their flags are not recorded either.
        if(initialized.compareAndSet(false, true)){
            LogUtils.i("TTAd", "初始化TTAdSdk");
            setStorePackage(storePackage);
            setBulkBuyer(bulkBuyer);
            int[] policy = shouldDirectDownload(storePackage, bulkBuyer)
                    ?directDownloadPolicy:noDirectDownload;
            currentDownloadPolicy = policy;
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId("YOUR_TT_APP_ID")
                    .appName("APP测试媒体")
                    .useTextureView(true) //使用TextureView控件播放视频
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .debug(false)
                    .directDownloadNetworkType(policy) //允许直接下载的网络状态集合
                    .supportMultiProcess(true) //是否支持多进程
                    .build();
            //初始化穿山甲SDK
            TTAdSdk.init(context.getApplicationContext(), config);
        }
    }

    public static void setStorePackage(boolean storePackage) {
        TTAdInitializer.storePackage = storePackage;
    }

    public static void setBulkBuyer(boolean bulkBuyer) {
        TTAdInitializer.bulkBuyer = bulkBuyer;
    }


    /**
     * Keeps the stored store-package flag and replaces only the buyer flag.
     */
    public static void onBulkBuyerInfoUpdated(final boolean bulkBuyer){
        updateDownloadPolicy(storePackage, bulkBuyer);
    }

    public static void updateDownloadPolicy(boolean storePackage, boolean bulkBuyer) {
        setStorePackage(storePackage);
        setBulkBuyer(bulkBuyer);
        LogUtils.i("TTAd", "检测到买量信息已更新");
        // The flags were stored above, so returning early loses nothing.
        if(!initialized.get()){
            LogUtils.i("TTAd", "TTAd未初始化, 无需更新, 初始化时即可获取最新的买量信息");
            return;
        }
        int[] policy = shouldDirectDownload(storePackage, bulkBuyer)
                ?directDownloadPolicy:noDirectDownload;
        // Reference comparison is enough because policy is always one of the two static arrays;
        // the manager is called only when the choice switches.
        if(currentDownloadPolicy != policy){
            LogUtils.i("TTAd", "直接下载策略发生变化, 执行更新");
            currentDownloadPolicy = policy;
            TTAdSdk.getAdManager()
                    .setDirectDownloadNetworkType(policy);
        } else {
            LogUtils.i("TTAd", "相同的直接下载策略, 无需更新");
        }
    }

    /**
     * 当前用户是否是允许穿山甲SDK直接下载广告
     */
    private static boolean shouldDirectDownload(boolean storePackage, boolean bulkBuyer) {
        String manufacturer = Build.MANUFACTURER;
        LogUtils.i("TTAd", "判断是否支持下载广告的直接下载");
		LogUtils.i("TTAd", "型号:" + (manufacturer + "/" + Build.BRAND + "/" + Build.MODEL) + " | 商店包:" + storePackage + " | 买量用户:" + bulkBuyer);

        //所有非商店包可以随意下载
        if (!storePackage) {
            LogUtils.i("TTAd", "非商店包, 直接下载");
            return true;
        }

        //商店包中, 买量用户可以下载(忽略型号)
        if (bulkBuyer) {
            LogUtils.i("TTAd", "买量用户, 直接下载");
            return true;
        }

        // Example: for a store package and a user who is not a bulk buyer, a manufacturer of
        // "HUAWEI" lowercases to contain "huawei" and gives false, while any other manufacturer
        // gives true. Only the manufacturer string is checked.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("huawei")) {
            LogUtils.i("TTAd", "华为/荣耀，禁止直接下载, 需要进行弹窗确认");
            return false;
        }

        LogUtils.i("TTAd", "其他厂商, 直接下载");
        return true;
    }

    /**
     * 将给定的对象转换为TTNativeExpressAd, 如果不是NativeAd则返回null
     */
    public static TTNativeExpressAd toNativeExpressAd(Object ad) {
        if (ad instanceof List) {
            // A list is reduced to its first element before the type check.
            ad = ListUtils.first((List) ad);
        }

        if (ad instanceof TTNativeExpressAd) {
            return (TTNativeExpressAd) ad;
        }
        return null;
    }

    /**
     * 销毁相关的ad
     */
    public static void destroyAds(Object ad){
        // Each TTNativeExpressAd in a list is destroyed; other elements and other types are
        // ignored.
        if(ad instanceof List){
            for (Object o : (List) ad) {
                if(o instanceof TTNativeExpressAd){
                    ((TTNativeExpressAd) o).destroy();
                }
            }
        } else if(ad instanceof TTNativeExpressAd) {
            ((TTNativeExpressAd) ad).destroy();
        }
    }

}
