/*
 * Wraps one AB test HTTP call for a given sid in an RxJava Flowable. Each subscription switches
 * the SDK to the production server and builds an AbTestHttpHandler, then starts the request. The
 * handler's listener turns a finished request into one onNext followed by onComplete, and a
 * failure into onError carrying the handler's message. Nothing is sent until a subscriber
 * attaches, and the Context is taken from CommerceEnv when the object is constructed.
 */
package com.calnenor.ad.commerce.ab.base;

import android.content.Context;
import android.text.TextUtils;

import com.calnenor.ad.commerce.CommerceEnv;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.abtest.AbBean;
import com.cs.bd.ad.abtest.AbTestHttpHandler;
import com.cs.bd.ad.params.ClientParams;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.Map;

/**
 * 封装了 {@link AbTestHttpHandler} 的请求
 */
public class AbTestHttpRequest {

    private String sid;
    private Context context;

    /**
     * The int sid becomes its decimal string, so 901 is sent as "901".
     */
    public AbTestHttpRequest(int sid) {
        this("" + sid);
    }

    public AbTestHttpRequest(String sid) {
        this.context = CommerceEnv.instance.getContext();
        this.sid = sid;
    }

    public Flowable<AbBean> fetch(boolean withUserFrom) {
        // At most one item is emitted per subscription, because both listener callbacks end the
        // stream.
        return Flowable.create(new FlowableOnSubscribe<AbBean>() {
            @Override
            public void subscribe(final FlowableEmitter<AbBean> emitter) throws Exception {
                // 设置请求服务器的地址为正式服务器
                AdSdkApi.setTestServer(false);

                // The anonymous subclass captures withUserFrom and context so that getParams can
                // read them when the handler builds the request.
                new AbTestHttpHandler(context, sid, new AbTestHttpHandler.IABTestHttpListener() {
                    @Override
                    public void onFinish(final String filePath, AbBean abBean) {
                        emitter.onNext(abBean);
                        emitter.onComplete();
                    }

                    @Override
                    public void onException(final String message, int action) {
                        emitter.onError(new Exception(message));
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Starts from the handler's default parameters. user_from is added only
                        // when requested and the locally stored value is non-empty; an empty value
                        // is left out instead of being sent blank.
                        Map<String, String> params = super.getParams();
                        if (withUserFrom) {
                            String userFrom = ClientParams.getFromLocal(context)
                                    .getUseFrom();
                            if (!TextUtils.isEmpty(userFrom)) {
                                params.put("user_from", userFrom);
                            }
                        }
                        return params;
                    }
                }.startRequest();
            }

        }, BackpressureStrategy.DROP);
    }
}
