/*
 * Runs one AB test fetch for a sid and delivers the outcome to a listener. request builds an
 * AbTestHttpRequest, applies RxUtil's scheduler transform and subscribes. On success, the raw JSON
 * string goes through parseResponse and then AbResponse.parse with the caller's ConfigParser. On
 * error, nothing is parsed. In both cases the listener is called through TaskExecutor.post: with
 * code 200 whenever a reply arrived, even if parsing gave null, or with code 400 and a null
 * response when the fetch failed.
 */
package com.calnenor.ad.commerce.ab.base;

import android.content.Context;

import com.calnenor.ad.AdSdkProxy;
import com.calnenor.ad.utils.RxUtil;
import com.cs.bd.ad.abtest.AbBean;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.framework.task.TaskExecutor;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestRequester {
    public static void request(
            Context context,
            int sid,
            boolean needUserFrom,
            OnResponseListener onResponseListener,
            ConfigParser configParser
    ) {
        context.getApplicationContext();
        AdSdkProxy.getInstallDays();
        LogUtils.d("AbTestCenterServiceHelper", "sid: " + sid);
        // needUserFrom passes straight through to fetch and decides whether the user_from
        // parameter is attached.
        new AbTestHttpRequest(sid).fetch(needUserFrom)
                .compose(RxUtil.applySchedulers())
                .subscribe(new Consumer<AbBean>() {
                    @Override
                    public void accept(AbBean bean) throws Exception {
                        handleResponse(bean);
                    }

                    private void handleResponse(AbBean response) throws Exception {
                        String responseStr = response.getJsonStr();
                        // The result is null when the body is not valid JSON, when status is not
                        // 200, when datas or infos is missing, or when AbResponse.parse failed;
                        // the listener still receives code 200 in each of these cases.
                        final AbResponse<?> result = parseResponse(responseStr, configParser);
                        LogUtils.d("AbTestCenterServiceHelper", "sid: " + sid
                                + ", response: " + responseStr + ", parsed resul is:"
                                + result);
                        if (onResponseListener != null) {
                            // The listener is posted through TaskExecutor instead of being called
                            // directly inside the Rx consumer.
                            TaskExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponseListener.onResponse(result, 200);
                                }
                            });
                        }

                        // Ids are logged only for a parsed result, because a null result has none
                        // to read.
                        if (result != null) {
                            LogUtils.d("AbTestCenterServiceHelper", "retentionStatics-> abtestId:" + result.getAbtestId() + ", filterId: " + result.getFilterId());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(final Throwable throwable) throws Exception {
                        LogUtils.d("AbTestCenterServiceHelper", "throwable : " + throwable);

                        // Every fetch error, whatever its cause, reaches the listener as a null
                        // response with code 400.
                        if (onResponseListener != null) {
                            TaskExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponseListener.onResponse(null, 400);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Expects an envelope shaped like {"status":200,"datas":{"infos":{...}}}. Any other status
     * returns null, and so do malformed JSON and a missing status, datas or infos, because the
     * getters throw into the catch blocks.
     */
    private static AbResponse<?> parseResponse(String response, ConfigParser configParser) {
        AbResponse<?> resultBean = null;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            if (status == 200) {
                json = json.getJSONObject("datas");
                json = json.getJSONObject("infos");
                if (json != null) {
                    resultBean = AbResponse.parse(json, configParser);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return resultBean;
    }

    /**
     * code is 200 when a reply arrived and 400 when the fetch failed; response can be null in both
     * cases.
     */
    public interface OnResponseListener<T extends AbBaseConfig> {
        void onResponse(AbResponse<T> response, int code);
    }
}
