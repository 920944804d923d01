/*
 * Gathers device and app facts for requests in two shapes. One is an encoded JSON string used as
 * the protocol-1 "phead" query parameter. The other is a plain map that protocol-2 requests put in
 * the body under "device". Both return null for a null context.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.GoogleMarketUtils;
import com.cs.bd.commerce.util.io.StringUtils;
import com.cs.statistic.StatisticsManager;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.base.model.remote.net.security.EncodeUtils;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.common.util.NetworkUtils;
import com.torvetec.module.framework.util.log.HttpLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeaders {
    /**
     * Builds a JSONObject, converts it to UTF-8 bytes and passes them to EncodeUtils.encode.
     * Either caught exception leaves the result null, which the builder still adds as the phead
     * value.
     */
    public static String buildEncryptedHeader(Context context) {
        if (null == context) {
            return null;
        }
        String headerJson = null;
        JSONObject headerJsonObject = new JSONObject();
        try {
            headerJsonObject.put("pversion", 1); // 头部协议版本
            headerJsonObject.put("pname", context.getPackageName()); // 包名
            headerJsonObject.put("aid", DeviceUtils.getAndroidId(context)); // Android ID
            headerJsonObject.put("gadid", StatisticsManager.getGoogleAdID(context)); // Google Advertising ID
            headerJsonObject.put("goid", StatisticsManager.getStatisticsID(context)); // 统计ID
            headerJsonObject.put("cid", 90);
            headerJsonObject.put("cversion", AppUtils.getAppVersionCode(context)); // 真实版本号
            headerJsonObject.put("cversionname", AppUtils.getAppVersionName(context, context.getPackageName())); // Target Package Version Name
            headerJsonObject.put("channel", "1"); // 渠道号
            // Country is upper-cased and language lower-cased, the same normalization
            // buildDeviceParams applies, so both protocols send the same forms.
            headerJsonObject.put("local", StringUtils.toUpperCase(DeviceUtils.getCountry(context))); // 当前国家所在地
            headerJsonObject.put("lang", StringUtils.toLowerCase(DeviceUtils.getLanguage(context)));
            headerJsonObject.put("entranceId", 1);
            headerJsonObject.put("official", 0); // 是否官方用户
            headerJsonObject.put("hasmarket", GoogleMarketUtils.isMarketExist(context) ? 1 : 0); // GooglePlay是否存在
            headerJsonObject.put("net", NetworkUtils.getNetworkType(context)); // 网络信号
            // Going through the singleton creates AppInstallInfo on first use. The value is -1
            // whenever BuyChannelManager says upload should be skipped.
            headerJsonObject.put("userSource", AppInstallInfo.getInstance().getUserSource()); // 用户来源

            // Logs the plain JSON before it is encoded.
            HttpLogger.log("TorveTecHttp", headerJsonObject.toString());
            headerJson = EncodeUtils.encode(headerJsonObject.toString().getBytes("utf-8"));
            HttpLogger.log("TorveTecHttp", EncodeUtils.encode(headerJsonObject.toString().getBytes("utf-8")));
        } catch (JSONException e) {
            e.printStackTrace();
            headerJson = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            headerJson = null;
        }
        return headerJson;
    }

    /**
     * Returns an unencoded map. For protocol 2, TorveTecRequestBuilder puts it in the body, so it
     * is included in the body signature and encrypted along with the body.
     */
    public static Map<String, Object> buildDeviceParams(Context context) {
        if (null == context) {
            return null;
        }
        Map<String, Object> deviceParams = new HashMap<String, Object>();
        // device:{ pkgname:应用包名, did:Android ID, platform:1, cversion:版本号, country:地区, lang:语言, zone_id:时区}
        // pkgname
        deviceParams.put("pkgname", context.getPackageName());
        // did
        deviceParams.put("did", DeviceUtils.getAndroidId(context));
        // platform
        deviceParams.put("platform", 1);
        // cversion
        deviceParams.put("cversion", AppUtils.getAppVersionCode(context));
        // country
        deviceParams.put("country", StringUtils.toUpperCase(DeviceUtils.getCountry(context)));
        // lang
        deviceParams.put("lang", StringUtils.toLowerCase(DeviceUtils.getLanguage(context)));
        // zone_id
        deviceParams.put("zone_id", DeviceUtils.getTimeZoneId());
        HttpLogger.log("xyz", "device=" + deviceParams.toString());
        return deviceParams;
    }
}
