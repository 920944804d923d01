/*
 * Runs feedback HTTP requests on the shared TaskExecutor through one lazily created instance.
 * sendRequest returns at once, and the request runs later.
 */
package com.hd.wallpaper.backgrounds.feedback;

import android.content.Context;

import com.cs.utils.net.request.THttpRequest;
import com.torvetec.module.framework.task.TaskExecutor;

/**
 * Sends the feedback requests off the main thread.
 */
public class FeedbackHttpManager {
    private static FeedbackHttpManager instance;

    /**
     * Synchronized so concurrent first calls create only one instance; context is not used.
     */
    public static synchronized FeedbackHttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHttpManager();
        }
        return instance;
    }

    public void sendRequest(THttpRequest request) {
        TaskExecutor.getInstance().execute(request::execute);
    }
}
