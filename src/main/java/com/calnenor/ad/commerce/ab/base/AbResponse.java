/*
 * Holds one parsed AB test reply: the test id, the filter id and a list of config objects. The
 * static parse reads the two ids from the given JSON, walks the cfgs array, and hands each element
 * to the caller's ConfigParser, keeping only the non-null results. Callers get one of three
 * outcomes: a filled bean, an empty bean when abtest_id is absent, or null when parsing throws.
 */
package com.calnenor.ad.commerce.ab.base;

import com.cs.bd.commerce.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB 测试服务器返回的 json 对应的 bean
 */
public class AbResponse<T extends AbBaseConfig> {

    /**
     * abtest的id
     */
    private int abtestId;

    /**
     * filter的id
     */
    private int filterId;

    /**
     * ab测试的配置列表
     */
    private final List<T> configs = new ArrayList<>();

    public int getAbtestId() {
        return abtestId;
    }

    public void setAbtestId(int abtestId) {
        this.abtestId = abtestId;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public List<T> getConfigs() {
        return configs;
    }

    /**
     * 解析AB返回的json对象
     */
    public static AbResponse parse(JSONObject json, ConfigParser configParser) {
        final AbResponse resultBean = new AbResponse<>();
        try {
            // Without abtest_id the reply counts as empty, and an empty bean is returned rather
            // than null. A missing filter_id reads as 0 through optInt.
            if (json.has("abtest_id")) {
                resultBean.setAbtestId(json.optInt("abtest_id"));
                resultBean.setFilterId(json.optInt("filter_id"));

                // getJSONArray throws when cfgs is missing or is not an array; the catch then
                // makes the whole parse return null, even though both ids were already read.
                JSONArray cfgs = json.getJSONArray("cfgs");
                if (cfgs != null) {
                    final int count = cfgs.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject cfgJson = cfgs.getJSONObject(i);
                        AbBaseConfig config = configParser.parseJson(cfgJson);
                        // The parser returns null for an element it cannot use, and that element
                        // is skipped, so the list holds only parsed configs.
                        if (config != null) {
                            resultBean.getConfigs().add(config);
                        }
                    }
                }
                return resultBean;
            } else {
                LogUtils.w("AbTestCenterServiceHelper", "返回json 为空，跳过 ： 原json ：" + json);
                return resultBean;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Reached only after one of the exceptions above.
        return null;
    }
}
