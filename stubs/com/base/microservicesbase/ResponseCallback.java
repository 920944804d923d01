// Stand-in for the private micro-services SDK (com.base.microservicesbase): the response callback.
package com.base.microservicesbase;

/**
 * Stand-in for the private micro-services SDK's response callback (com.base.microservicesbase).
 */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onError(Exception e);
}
