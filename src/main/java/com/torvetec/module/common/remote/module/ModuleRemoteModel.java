package com.torvetec.module.common.remote.module;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

import io.reactivex.Observable;

/**
 * Content modules from the server: one page of a module, answered as {"data":{"<moduleId>": module}}.
 * Subclasses see each raw answer in handleResponse (e.g. to cache it).
 */
public class ModuleRemoteModel extends BaseRemoteModel {
    private static final String PATH = "/api/v1/module/data";

    public ModuleRemoteModel(Context context) {
        super(context);
    }

    /**
     * The first page may be asked for as 0 or 1.
     */
    public Observable<ModuleDataBean> requestModuleData(int moduleId, int page) {
        return request(new TorveTecRequestBuilder(context)
                .setHost(NetConfig.defaultHost)
                .setPath(PATH)
                .setMethod(BaseHttpRequestBuilder.METHOD.GET)
                .addParam("moduleId", moduleId)
                .addParam("page", page))
                .map(result -> {
                    handleResponse(moduleId, (String) result);
                    return parseChildModule(moduleId, (String) result);
                });
    }

    public void handleResponse(int moduleId, String result) {
    }

    /**
     * The root of a module tree comes in the same shape as any other module.
     */
    public ModuleDataBean parseRootModule(int moduleId, String result) {
        return parseChildModule(moduleId, result);
    }

    public ModuleDataBean parseChildModule(int moduleId, String result) {
        JsonObject data = JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("data");
        return new Gson().fromJson(data.get(String.valueOf(moduleId)), ModuleDataBean.class);
    }
}
