// Stand-in for the closed plugin-loading SDK (com.cs.bd.dyload): the client parameters the host app supplies.
package com.cs.bd.dyload.update;

public abstract class AbsClientParams {
    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract long getInstalledTime();

    public abstract boolean getIsUpgrade();
}
