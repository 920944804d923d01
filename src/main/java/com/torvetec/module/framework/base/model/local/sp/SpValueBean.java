package com.torvetec.module.framework.base.model.local.sp;

/**
 * One value of a batch write (BaseSpModel.putValues): key, value and how to store it.
 */
public class SpValueBean {

    public enum ValueType {
        BOOLEAN, INTEGER, LONG, FLOAT, STRING
    }

    private final String key;
    private final Object value;
    private final ValueType type;

    public SpValueBean(String key, Object value, ValueType type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }
}
