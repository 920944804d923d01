// Stand-in for the closed "AIO" lock-screen ad SDK (com.cs.bd.fwad): its info-flow callback.
package com.cs.bd.fwad.api;

public interface IFwad {
    interface AIOInfoFlowListener {
        void openInfoFlow();

        void openInfoFlowNews(String newsId);
    }
}
