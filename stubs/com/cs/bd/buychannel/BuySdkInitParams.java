// Stand-in for the buy-channel SDK's init parameters (com.cs.bd.buychannel).
package com.cs.bd.buychannel;

public class BuySdkInitParams {
    /** Asked by the SDK to upload the basic-info statistic (protocol 19). */
    public interface Protocol19Handler {
        void uploadProtocol19();
    }

    final String channel;
    final Protocol19Handler protocol19Handler;

    private BuySdkInitParams(Builder builder) {
        channel = builder.channel;
        protocol19Handler = builder.protocol19Handler;
    }

    public static class Builder {
        private final String channel;
        private final Protocol19Handler protocol19Handler;

        public Builder(String channel, int productId, String statisticId, Protocol19Handler protocol19Handler,
                       boolean oldUser, String productKey, String accessKey) {
            this.channel = channel;
            this.protocol19Handler = protocol19Handler;
        }

        public Builder upLoad45Imediately(boolean immediately) {
            return this;
        }

        public Builder isTestServer(boolean testServer) {
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
