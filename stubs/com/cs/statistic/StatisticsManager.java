// Stand-in for the closed statistics SDK (com.cs.statistic). It keeps every upload it gets in memory instead of
// sending it, so the uploads can be read back; the user/statistics id is one random id kept per install.
package com.cs.statistic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    private static StatisticsManager instance;

    private final List<String> uploaded = new ArrayList<>();

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** One statistic line: the log id, then its fields, joined by "||". */
    public synchronized void upLoadStaticData(int logId, String... fields) {
        StringBuilder line = new StringBuilder().append(logId);
        for (String field : fields) {
            line.append("||").append(field == null ? "" : field);
        }
        uploaded.add(line.toString());
    }

    /** Protocol 19: basic install info. */
    public void upLoadBasicInfoStaticData(String productId, String channel, boolean isTestServer, boolean isUpgrade,
                                          String abKey, boolean isNewUser, String extra) {
        upLoadStaticData(19, productId, channel, String.valueOf(isTestServer), String.valueOf(isUpgrade), abKey,
                String.valueOf(isNewUser), extra);
    }

    /** The lines received so far, oldest first. */
    public synchronized List<String> getUploadedData() {
        return new ArrayList<>(uploaded);
    }

    public static String getStatisticsID(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("cs_statistic", Context.MODE_PRIVATE);
        String id = sp.getString("goid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("goid", id).apply();
        }
        return id;
    }

    public static String getUserId(Context context) {
        return getStatisticsID(context);
    }

    /** No Google Play services here, so there is no advertising id. */
    public static String getGoogleAdID(Context context) {
        return "";
    }
}
