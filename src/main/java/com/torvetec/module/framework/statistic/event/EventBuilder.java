/*
 * Chained setters collect an event id and up to four string values. build() then fixes them into
 * an Event that BaseStatistic.upload reads.
 */
package com.torvetec.module.framework.statistic.event;

import android.content.Context;

/**
 * 操作统计（103协议）事件：事件id加最多四个值，空值不上报
 */
public class EventBuilder {
    private final Context context;
    private final String id;
    /**
     * Fixed at four slots to match the four value arguments of the upload; unset slots stay null.
     */
    private final String[] values = new String[4];

    public EventBuilder(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public EventBuilder setValue1(String value) {
        values[0] = value;
        return this;
    }

    public EventBuilder setValue2(String value) {
        values[1] = value;
        return this;
    }

    public EventBuilder setValue3(String value) {
        values[2] = value;
        return this;
    }

    public EventBuilder setValue4(String value) {
        values[3] = value;
        return this;
    }

    public Event build() {
        // The array is cloned, so setters called after build() do not change an Event already
        // built, and the builder can be reused for the next event.
        return new Event(context, id, values.clone());
    }

    public static class Event {
        public final Context context;
        public final String id;
        public final String[] values;

        Event(Context context, String id, String[] values) {
            this.context = context;
            this.id = id;
            this.values = values;
        }
    }
}
