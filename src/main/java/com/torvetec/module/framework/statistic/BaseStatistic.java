/*
 * Sends one built event to StatisticsManager under id 103, passing the event id and its four value
 * slots in order.
 */
package com.torvetec.module.framework.statistic;

import com.cs.statistic.StatisticsManager;
import com.torvetec.module.framework.statistic.event.EventBuilder;

/**
 * 103 操作统计上传
 */
public class BaseStatistic {
    public static final int OPERATION_LOG_ID = 103;

    public static void upload(EventBuilder.Event event) {
        // Slots never set on the builder arrive as null; the array always has four entries.
        StatisticsManager.getInstance(event.context).upLoadStaticData(OPERATION_LOG_ID, event.id,
                event.values[0], event.values[1], event.values[2], event.values[3]);
    }
}
