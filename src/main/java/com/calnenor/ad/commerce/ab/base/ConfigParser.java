/*
 * Turns one cfgs JSON element into a config, or returns null so that the element is skipped.
 */
package com.calnenor.ad.commerce.ab.base;

import org.json.JSONObject;

/**
 * 配置解析器
 */
public interface ConfigParser<T extends AbBaseConfig> {
    public T parseJson(JSONObject configJson);
}
