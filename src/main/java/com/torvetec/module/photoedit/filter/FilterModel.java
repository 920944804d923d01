/*
 * Loads filter module data from a remote source, with a shared-preferences cache in front of it.
 * fetchFilters serves the root module (NetConfig.fifthServiceId) from the cache while its
 * timestamp is less than a day old. Once it is older, it emits any cached copy and then the
 * network result. loadModule serves any module from the cache and asks the network only when
 * nothing is stored. The inner FilterRemoteSource stores each valid response encrypted in
 * FilterCache, and decodeModule decrypts and parses a stored page. Both inner classes use the
 * outer model's spStore. Results are delivered on the Android main thread.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.remote.module.ModuleRemoteModel;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FilterModel extends BaseModel {

    @Override
    protected BaseDatabaseModel createDatabaseSource() {
        return null;
    }

    /**
     * Returns a FilterCache, which is the type the rest of this class casts spStore to.
     */
    @Override
    protected BaseSpModel createSpStore() {
        return createLocalSource();
    }

    @Override
    protected BaseRemoteModel createNetSource() {
        return createRemoteSource();
    }

    public FilterModel(Context context) {
        super(context);
    }

    protected FilterCache createLocalSource() {
        return new FilterCache(context);
    }

    protected FilterRemoteSource createRemoteSource() {
        return new FilterRemoteSource(context);
    }

    public Observable<ModuleDataBean> fetchFilters() {
        // Cache older than a day: emit the cached data (if any), then refresh from the network
        if (System.currentTimeMillis() - ((FilterCache) spStore).getCacheTime() > DateUtils.DAY_IN_MILLIS) {
            Observable<ModuleDataBean> localObservable = null;
            // A cache time of 0 means no root page was ever saved, so only the network result is
            // emitted. Example: with a cache 30 hours old, the cached copy is emitted first and
            // the fresh one second.
            if (((FilterCache) spStore).getCacheTime() != 0) {
                // The argument to just() is decoded when the chain is built, on the caller's
                // thread. subscribeOn only moves the emission.
                localObservable = Observable.just(((FilterRemoteSource) netStore).decodeModule(NetConfig.fifthServiceId,
                                ((FilterCache) spStore).getPage(NetConfig.fifthServiceId)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
            // The map step runs on an io thread, so cacheModuleData writes preferences off the
            // main thread.
            Observable<ModuleDataBean> networkObservable = ((FilterRemoteSource) netStore)
                    .requestModuleData(NetConfig.fifthServiceId, 0)
                    .observeOn(Schedulers.io())
                    .map(this::cacheModuleData)
                    .observeOn(AndroidSchedulers.mainThread());
            return localObservable == null ? networkObservable : Observable.concat(localObservable, networkObservable);
        } else {
            // The cache is still fresh, so no network call is made. If the page is missing or
            // fails to decrypt, decodeModule yields an empty bean.
            return Observable
                    .just(((FilterRemoteSource) netStore).decodeModule(NetConfig.fifthServiceId,
                            ((FilterCache) spStore).getPage(NetConfig.fifthServiceId)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Runs only when the response has a positive module id and at least one child module. It
     * clears every cached page except the root page and the timestamp, so child modules are
     * fetched again. The bean is returned unchanged.
     */
    private ModuleDataBean cacheModuleData(ModuleDataBean dataBean) throws Exception {
        if (dataBean != null && dataBean.getModuleId() > 0
                && dataBean.getChildmodules() != null && !dataBean.getChildmodules().isEmpty()) {
            ((FilterCache) spStore).clearAll();
        }

        return dataBean;
    }

    /**
     * just(0) only seeds the chain so that resolveModule runs on an io thread. The 0 is ignored.
     */
    public Observable<ModuleDataBean> loadModule(int moduleId) {
        return Observable
                .just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(ignore -> resolveModule(moduleId, ignore))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ModuleDataBean> resolveModule(int moduleId, Integer ignore) throws Exception {
        String filterPage = ((FilterCache) spStore).getPage(moduleId);
        // "" is getPage's default, so an empty value means the module was never cached.
        if (TextUtils.isEmpty(filterPage)) {
            return ((FilterRemoteSource) netStore).requestModuleData(moduleId, 0);
        } else {
            return Observable.just(((FilterRemoteSource) netStore).decodeModule(moduleId, filterPage));
        }
    }

    public class FilterRemoteSource extends ModuleRemoteModel {

        public FilterRemoteSource(Context context) {
            super(context);
        }

        /**
         * Saves only when data.<moduleId> parses into a bean that has a nonzero id and children,
         * or non-empty contents. The whole trimmed response is encrypted and stored, not just the
         * module element. Cipher failures are only logged, and nothing is saved.
         */
        @Override
        public void handleResponse(int moduleId, String result) {
            if (result != null) {
                try {
                    JsonObject objBean = new JsonParser().parse(result).getAsJsonObject();
                    JsonElement dataElement = objBean.get("data");
                    JsonObject dataBean = dataElement.getAsJsonObject();
                    JsonElement moduleElement = dataBean.get("" + moduleId);
                    Gson gson = new Gson();
                    ModuleDataBean moduleDataBean = gson.fromJson(moduleElement, ModuleDataBean.class);
                    if (moduleDataBean != null
                            && ((moduleDataBean.getModuleId() != 0
                            && moduleDataBean.getChildmodules() != null
                            && !moduleDataBean.getChildmodules().isEmpty())
                            || (moduleDataBean.getContents() != null && !moduleDataBean.getContents().isEmpty()))) {
                        // Only the root module stamps the cache time, which restarts fetchFilters'
                        // one-day window.
                        if (moduleId == NetConfig.fifthServiceId) {
                            ((FilterCache) FilterModel.this.spStore).saveCacheTime(System.currentTimeMillis());
                        }
                        final String encrypted = CipherUtils.encrypt(result.trim(), "YOUR_KEY");
                        ((FilterCache) FilterModel.this.spStore).savePage(moduleId, encrypted);
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Root and child pages use different parse methods. On any cipher or encoding failure it
         * returns an empty ModuleDataBean instead of null, so Observable.just always receives a
         * value.
         */
        public ModuleDataBean decodeModule(int moduleId, String result) {
            try {
                final String decrypted = CipherUtils.decrypt(result, "YOUR_KEY");
                if (moduleId == NetConfig.fifthServiceId) {
                    return parseRootModule(moduleId, decrypted);
                } else {
                    return parseChildModule(moduleId, decrypted);
                }

            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return new ModuleDataBean();
        }
    }


    /**
     * Pages are stored under "filter_cache" plus the module id, for example "filter_cache12" for
     * module 12. The timestamp is stored under "lastCacheTime".
     */
    public class FilterCache extends BaseSpModel {

        public FilterCache(Context context) {
            super(context, "filter_sp", Context.MODE_PRIVATE);
        }

        public void clearAll() {
            clear();
        }

        public void savePage(int moduleId, String page) {
            putString("filter_cache" + moduleId, page);
        }

        public String getPage(int moduleId) {
            return getString("filter_cache" + moduleId, "");
        }

        public void saveCacheTime(long cacheTime) {
            putLong("lastCacheTime", cacheTime);
        }

        public long getCacheTime() {
            return getLong("lastCacheTime", 0L);
        }

        // Keeps the cache time and the main page across a clear
        @Override
        protected void clear() {
            long lastCacheTime = getLong("lastCacheTime", 0L);
            String filterPage = getString("filter_cache" + NetConfig.fifthServiceId, "");
            // Both values were read before super.clear() wipes the file and are written back right
            // after it.
            super.clear();
            putLong("lastCacheTime", lastCacheTime);
            putString("filter_cache" + NetConfig.fifthServiceId, filterPage);
        }
    }
}
