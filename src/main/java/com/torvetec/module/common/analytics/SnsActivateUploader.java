/*
 * Reports a one-time new-user activation to a remote ad-union endpoint and records the outcome as
 * analytics events. upload maps the channel name and sub-channel to numeric codes. sendActivate
 * then checks that today is the install day and that no success is stored, and runs
 * requestActivate on an RxJava io thread. handleResponse counts only HTTP 200 with a JSON code of
 * "20000" as success, and stores an uploaded flag in shared preferences when it sees one. Every
 * other outcome goes through retry, which sleeps two seconds and sends again until the shared
 * retryCount runs out; reportResult then sends start and result events through AnalyticsReporter.
 */
package com.torvetec.module.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnenor.ad.utils.LogUtils;
import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.common.util.TimeUtils;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日头条联盟上传唤醒回调信息类
 */
public class SnsActivateUploader {

    /**
     * 新用户信息的回调是一次性的。采用以下策略：尝试上传，只要有任何一次成功则不再上传。
     */
    public static final SnsActivateUploader INSTANCE = new SnsActivateUploader();
    /**
     * Lookup table for sha1Hex: index 0 to 15 gives the matching lowercase hex digit.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Content type attached to the JSON activation body in requestActivate.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    // 重试次数
    private int retryCount = 5;
    /**
     * Built once in the private constructor with OkHttp's default settings and reused for every
     * request, including retries.
     */
    private OkHttpClient httpClient;

    private SnsActivateUploader() {
        this.httpClient = new OkHttpClient.Builder()
            .build();
    }

    /**
     * 上传新用户激活
     */
    public void upload(final Context context, String channelName, String subChannel) {
        // 只在主进程执行
        String currProcessName = AppUtils.getCurrProcessName(context);
        // Runs only in the process whose name equals the package name, so other processes of the
        // app never send a request.
        if (!TextUtils.equals(context.getPackageName(), currProcessName)) {
            return;
        }

        LogUtils.info("SnsSdkApi", ": 渠道名 = " + channelName);
        LogUtils.info("SnsSdkApi", ": 子渠道 = " + subChannel);

        // 根据渠道名获取联盟渠道号
        final int channel;
        // An empty channel name maps to 1. Otherwise the first matching substring picks 4 or 41,
        // and any other name gives -1, which the check below rejects; for example, a name matching
        // neither rule stops here with no request.
        if (TextUtils.isEmpty(channelName)) {
            channel = 1;
        } else if (channelName.contains("bytedance")) {
            channel = 4;
        } else if (channelName.contains("baidu")) {
            channel = 41;
        } else {
            channel = -1;
        }

        if (channel <= 0) {
            LogUtils.e("SnsSdkApi", "上报新用户激活: 渠道信息错误, 不进行上报操作");
            return;
        }

        // 根据子渠道获取子渠道号
        final int subChannelCode = hashToChannelId(subChannel);

        LogUtils.info("SnsSdkApi", ": 转换渠道号 = " + channel);
        LogUtils.info("SnsSdkApi", ": 转换子渠道号 = " + subChannelCode);

        // 进行上报
        sendActivate(context, channelName, subChannel, channel, subChannelCode, false);


    }

    /**
     * isRetry skips the canUpload gate because a retry continues an attempt that already passed
     * it, so only first attempts check the install day and the uploaded flag.
     */
    private void sendActivate(Context context, String channelName, String subChannel, int channel, int subChannelCode, boolean isRetry) {
        if (isRetry) {
            LogUtils.info("SnsSdkApi", "上报新用户激活: 重试");
        } else {
            // 当天认为同一批次
            if (!canUpload(context)) {
                LogUtils.info("SnsSdkApi", "上报新用户激活: 无需上传");
                return;
            }
        }

        // The request runs on an io thread, and handleResponse runs in the subscriber on that same
        // thread. With RxJava 2's lambda subscriber, an exception thrown there, such as a missing
        // code field, goes to the error callback and so to handleError and a retry.
        Observable.just(0)
          .subscribeOn(Schedulers.io())
          .map(integer -> requestActivate(context, channel, subChannelCode, integer))
          .subscribe(response -> {
              handleResponse(context, channelName, subChannel, channel, subChannelCode, response);
          }, error -> {
              handleError(context, channelName, subChannel, channel, subChannelCode, error);
          });
    }

    /**
     * Builds the signed JSON body and executes the POST synchronously on the calling io thread. A
     * network or JSON exception here reaches handleError through the error callback.
     */
    private Response requestActivate(Context context, int channel, int subChannelCode, Integer integer) throws Exception {
        // 生成请求数据
        String bodyString = buildRequestBody(context, channel, subChannelCode);
        LogUtils.info("SnsSdkApi", "上报新用户激活: 请求数据: ");
        LogUtils.info("SnsSdkApi", bodyString);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, bodyString);

        // 构建请求
        Request request = new Request.Builder()
            .url(HostSettings.resolve("https://is.snssdk.com/api/ad/union/activate_event/"))
            .post(requestBody)
            .build();

        return httpClient.newCall(request)
                         .execute();
    }

    /**
     * Decides success in stages. A non-200 code, a missing body or an empty body each fail with no
     * snsCode. A readable body whose JSON code is not "20000" retries with that code, so the final
     * report can carry it.
     */
    private void handleResponse(Context context, String channelName, String subChannel, int channel, int subChannelCode, Response response) throws Exception {
        int httpCode = response.code();

        LogUtils.info("SnsSdkApi", "上报新用户激活: 返回结果码: " + response.code());

        // 成功判断
        if (httpCode != 200) {
            LogUtils.e("SnsSdkApi", "上报新用户激活: 返回结果码不为 200");
            // Closes the unread response before retrying so its connection is released.
            response.close();
            handleFailureCode(context, channelName, subChannel, channel, subChannelCode, httpCode);
            return;
        }

        ResponseBody body = response.body();

        // 返回数据判断
        if (body == null) {
            LogUtils.e("SnsSdkApi", "上报新用户激活: 返回数据为 null");
            handleFailureCode(context, channelName, subChannel, channel, subChannelCode, httpCode);
            return;
        }

        // string() reads the whole body and closes it, so the body can be read only once.
        String bodyString = body.string();

        // 返回数据是否为空
        if (TextUtils.isEmpty(bodyString)) {
            LogUtils.e("SnsSdkApi", "上报新用户激活: 返回数据内容为 null");
            handleFailureCode(context, channelName, subChannel, channel, subChannelCode, httpCode);
            return;
        }

        // 解析返回码
        String snsCode = new JSONObject(bodyString).getString("code");
        // Success only if the code field is "20000".
        if (!TextUtils.equals(snsCode, "20000")) {
            LogUtils.info("SnsSdkApi", "上报新用户激活: 失败: " + bodyString);
            // For example, once retries run out, reportResult gets httpCode 200 and this code, so
            // the result event records the server's code.
            retry(context, channelName, subChannel, channel, subChannelCode, httpCode, snsCode);
            return;
        }

        // 认为业务成功
        LogUtils.info("SnsSdkApi", "上报新用户激活: 成功!");
        // The flag is written before reporting, so a later upload call on the install day stops in
        // canUpload.
        markUploaded(context);
        reportResult(subChannel, channel, subChannelCode, httpCode, snsCode);
    }

    /**
     * Handles exceptions from the request or from handleResponse and passes httpCode 0, so
     * reportResult sends only the start event for this path.
     */
    private void handleError(Context context, String channelName, String subChannel, int channel, int subChannelCode, Throwable error) throws Exception {
        LogUtils.e("SnsSdkApi", "execute error : " + error.getMessage());
        handleFailureCode(context, channelName, subChannel, channel, subChannelCode, 0);
    }

    private void handleFailureCode(Context context, String channelName, String subChannel, int channel, int subChannelCode, int httpCode) {
        retry(context, channelName, subChannel, channel, subChannelCode, httpCode, null);
    }

    /**
     * Each failure uses up one unit of retryCount, which starts at 5, belongs to the singleton and
     * is never restored. So at most five retries happen per process across all upload calls, and
     * after that the last httpCode and snsCode are reported.
     */
    private void retry(Context context, String channelName, String subChannel, int channel, int subChannelCode, int httpCode, String snsCode) {
        if (retryCount > 0) {
            retryCount--;
            // 由于是在子线程中执行，所以可以让线程休眠2秒钟再重试
            try {
                // The sleep blocks the current io thread for two seconds. sendActivate then starts
                // a fresh Observable, so each attempt runs in its own subscription.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendActivate(context, channelName, subChannel, channel, subChannelCode, true);
        } else {
            reportResult(subChannel, channel, subChannelCode, httpCode, snsCode);
        }
    }

    /**
     * An empty subChannel and a subChannelCode of 0 become null for analytics. The start event is
     * always sent with the HTTP code. The result event is sent only for HTTP 200, with snsCode, or
     * "0" when there is none; for example, a success sends start "200" and result "20000".
     */
    private void reportResult(String subChannel, int channel, int subChannelCode, int httpCode, String snsCode) {
        String subChannelStr = TextUtils.isEmpty(subChannel) ? null : subChannel;
        String channelStr = String.valueOf(channel);
        String subChStr = subChannelCode == 0 ? null : String.valueOf(subChannelCode);
        LogUtils.info("SnsSdkApi", ": " + subChannel + " | " + channel + " | " + subChannelCode + " | " + httpCode + " | " + snsCode);
        LogUtils.info("SnsSdkApi", ": " + subChannelStr + " | " + channelStr + " | " + subChStr + " | " + httpCode + " | " + snsCode);

        // 上报数据
        AnalyticsReporter.reportEventWithStrings("csjapi_upload_start", String.valueOf(httpCode), subChannelStr, subChStr, channelStr);

        if (httpCode == 200) {
            AnalyticsReporter.reportEventWithStrings("csjapi_upload_result", TextUtils.isEmpty(snsCode) ? "0": snsCode, subChannelStr, subChStr, channelStr);
        }
    }

    /**
     * 获取上传标记
     */
    private static boolean canUpload(Context context) {
        // 当天装的不曾上传过则允许上传
        long curTime = System.currentTimeMillis();
        // Returns true only when the first-install time can be read, falls on today's date and no
        // success flag is stored. A failed package lookup means no upload.
        long installTime;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            LogUtils.info("SnsSdkApi", "获取上传记录: 无法获取安装时间");
            return false;
        }
        // Uploads are allowed only on the day of the install.
        if (!TimeUtils.isSameDay(curTime, installTime)) {
            LogUtils.info("SnsSdkApi", "获取上传记录: 安装时间与当前时间不为同一天");
            return false;
        }

        // The flag defaults to false, so a fresh install with no stored value is allowed to
        // upload.
        boolean hasUploaded = context.getSharedPreferences("SnsSdkApi", Context.MODE_PRIVATE)
                                     .getBoolean("uploaded", false);

        if (hasUploaded) {
            LogUtils.info("SnsSdkApi", "获取上传记录: 已有上传记录");
        }

        return !hasUploaded;
    }

    private static void markUploaded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SnsSdkApi", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        edit.putBoolean("uploaded", true);
        // apply writes to disk asynchronously, but later reads of the same preferences see the new
        // value at once.
        edit.apply();
    }

    // 生成请求数据
    private static String buildRequestBody(Context context, int channel, int subChannelCode) throws JSONException {
        // Body fields are: user_id and app_id fixed at 0, channel as given, and sub_channel only
        // for codes 1 to 5000, so a code of 0 from an empty sub-channel omits it. Then come
        // timestamp, nonce and their sign, and a device object with os 1, IMEI and Android ID.
        JSONObject object = new JSONObject();

        // 用户id, 需要申请配置才有
        object.put("user_id", 0L);
        // 应用id, 需要申请
        object.put("app_id", 0L);
        // 渠道id, 需要申请配置
        object.put("channel", channel);

        if (subChannelCode > 0 && subChannelCode <= 5000) {
            // 子渠道, 需要申请配置, 范围是0 - 5000
            object.put("sub_channel", subChannelCode);
        }

        // 签名参数准备
        long currentTime = currentTimestamp();
        int randomNumber = randomNonce();
        // sign is the lowercase hex SHA-1 of the fixed seed followed by the decimal timestamp and
        // nonce. For example, timestamp 1000 and nonce 7 hash the seed followed by "10007".
        String sign = sha1Hex("YOUR_SECRET_KEY", Long.toString(currentTime), Integer.toString(randomNumber));

        object.put("timestamp", currentTime);
        object.put("nonce", randomNumber);
        object.put("sign", sign);

        JSONObject deviceObject = new JSONObject();
        // Android
        deviceObject.put("os", 1);
        // imei
        deviceObject.put("imei", DeviceUtils.getImei(context));
        // android_id
        deviceObject.put("android_id", DeviceUtils.getAndroidId(context));
        object.put("device", deviceObject);

        return object.toString();
    }

    // 浮点数转整数
    private static long currentTimestamp() {
        // Gives the current time in whole seconds minus one, truncated by the cast. For example,
        // 1234567 ms gives 1234.567 - 1 = 1233.567, stored as 1233.
        return (long) (System.currentTimeMillis() / 1000D - 1);
    }

    // 生成1-10的随机数
    private static int randomNonce() {
        // Seeds a new Random with the current millis and adds 1 to nextInt(10), giving a value
        // from 1 to 10.
        return new Random(System.currentTimeMillis())
            .nextInt(10) + 1;
    }

    // sha1摘要
    private static String sha1Hex(String seed, String timestamp, String randomNumber) {
        // The parts are joined with no separator before hashing.
        String signText = seed + timestamp + randomNumber;

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            // getBytes() with no argument uses the platform default charset.
            sha1.update(signText.getBytes());

            byte[] bytes = sha1.digest();
            int length = bytes.length;
            StringBuilder stringBuilder = new StringBuilder(length * 2);

            for (byte aByte : bytes) {
                // Appends the high nibble, then the low nibble. Masking with 15 drops the sign
                // extension of negative bytes, so byte -1 (0xff) gives "ff", and a 20-byte digest
                // gives 40 characters.
                stringBuilder.append(HEX_DIGITS[aByte >> 4 & 15]);
                stringBuilder.append(HEX_DIGITS[aByte & 15]);
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            // The checked lookup failure is rethrown unchecked, so it leaves buildRequestBody as a
            // runtime exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 渠道 id 转换方法
     * 输入字符串（子渠道名）→ 输出经计算的渠道 id（数据范围从 0-5000）
     *
     * @param subChannel 子渠道名
     * @return 返回经计算的渠道 id（数据范围从 0-5000）
     */
    public static int hashToChannelId(String subChannel) {
        // Null or empty input gives 0, which buildRequestBody treats as no sub-channel.
        if (TextUtils.isEmpty(subChannel)) return 0;

        // 过滤汉字
        try {
            // Decodes the UTF-8 bytes again as ISO-8859-1, so each byte becomes one char from 0 to
            // 255. ASCII text is unchanged, while each non-ASCII character becomes two to four
            // chars. If the exception is thrown, the original string is hashed instead.
            subChannel = new String(subChannel.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // 计算哈希值
        int h = 0;
        int len = subChannel.length();

        if (len <= 0) return 0;

        for (int i = 0; i < len; i++) {
            // Uses the same recurrence as String.hashCode over the re-encoded chars and wraps on
            // overflow; for example, "ab" gives 97*31+98 = 3105.
            h = 31 * h + subChannel.charAt(i);
        }

        // 获取最后30位
        h = h & 0x3fffffff;

        int return_data;

        // The 30-bit mask makes h non-negative. 0 maps to 1, values from 1 to 5000 stay as they
        // are, and larger values fold into 1 to 5000; for example, "abc" gives 96354, and 96354 %
        // 5000 + 1 = 1355. Non-empty input therefore never returns 0.
        if (h == 0) return_data = 1;
        else if (h <= 5000) return_data = h;
        else return_data = (h % 5000) + 1;

        return return_data;
    }
}
