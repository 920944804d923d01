// Stand-in for the closed flow.frame ad framework (com.cs.bd ad SDK): the environment an ad requester is built with.
package flow.frame.lib;

public interface Env {
    boolean isTestServer();

    String getCID();

    int get105StatisticsProductId();

    String getClientBuychannel();

    String getChannel();

    String getDataChannel();

    Integer getUserFrom();

    long getInstallTimestamp();

    boolean isUpgradeUser();

    boolean isPluginIntegration();

    String getPluginPackage();

    int getPluginVersionCode();
}
