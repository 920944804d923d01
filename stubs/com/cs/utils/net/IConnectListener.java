// Stand-in for the private net library (com.cs.utils.net): the request listener.
package com.cs.utils.net;

import com.cs.utils.net.request.THttpRequest;
import com.cs.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

/**
 * Stand-in for the private net library's request listener (com.cs.utils.net).
 */
public interface IConnectListener {
    void onStart(THttpRequest request);

    void onFinish(THttpRequest request, IResponse response);

    void onException(THttpRequest request, HttpResponse response, int errorType);

    void onException(THttpRequest request, int errorType);
}
