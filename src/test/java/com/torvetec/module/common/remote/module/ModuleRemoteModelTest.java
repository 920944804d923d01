/*
 * Calls the content-loading classes directly against the local content server and checks what they
 * return. It covers the home repository, paging through the category module, the filter catalogue
 * with its cache, and the error for an unknown module id. The private await and first helpers turn
 * each Observable into a TestObserver and wait up to 10 seconds for a value or an error.
 */
package com.torvetec.module.common.remote.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnenor.ad.commerce.AdTestSupport;
import com.hd.wallpaper.backgrounds.home.model.HomePagedModel;
import com.hd.wallpaper.backgrounds.home.model.HomeRepositoryImpl;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.photoedit.filter.FilterModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import retrofit2.HttpException;
import standin.server.ContentServer;

/**
 * Content modules (job 8) as the home, the category/VIP pages and the filter catalogue ask for them, from the
 * content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRemoteModelTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    private static <T> TestObserver<T> await(Observable<T> observable) throws InterruptedException {
        TestObserver<T> observer = observable.test();
        // The wait's timeout result is ignored, so an empty observer can come back and a later
        // values().get(0) then fails.
        AdTestSupport.await(() -> observer.valueCount() > 0 || observer.errorCount() > 0, 10000);
        return observer;
    }

    private static <T> T first(Observable<T> observable) throws InterruptedException {
        // assertNoErrors turns a server error into a test failure before the first value is read.
        return await(observable).assertNoErrors().values().get(0);
    }

    @Test
    public void homeAndCategoryPagesComeFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ModuleDataBean home = first(new HomeRepositoryImpl(context).loadModuleData());
        assertEquals(115023, home.getModuleId());
        assertEquals(2, home.getChildmodules().size());
        assertEquals("Sunset", home.getChildmodules().get(0).getContents().get(0).getCopywriting().getTitle());
        assertEquals(4, home.getChildmodules().get(1).getContents().size());   // the first page of its 5

        HomePagedModel category = new HomePagedModel(context, NetConfig.MODULE_CATEGORY);
        ModuleDataBean page1 = first(category.loadFirstPage());
        assertEquals(114943, page1.getModuleId());
        assertEquals(4, page1.getChildmodules().size());
        // setPage returns false on page 1 of 2, since more remain, and true once the current page
        // equals the last; after that loadNextPage returns null instead of an Observable.
        assertFalse(category.setPage(page1.getCurrentPage(), page1.getLastPage()));
        ModuleDataBean page2 = first(category.loadNextPage());
        assertEquals("Flowers", page2.getChildmodules().get(0).getModuleName());
        assertTrue(category.setPage(page2.getCurrentPage(), page2.getLastPage()));
        assertNull(category.loadNextPage());

        // Asking for page 3 directly, past the last page 2, yields an empty child list rather than
        // an error.
        ModuleDataBean pastLast = first(new ModuleRemoteModel(context).requestModuleData(NetConfig.MODULE_CATEGORY, 3));
        assertTrue(pastLast.getChildmodules().isEmpty());
    }

    @Test
    public void filterModulesAreFetchedThenReadFromTheEncryptedCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FilterModel model = new FilterModel(context);
        ModuleDataBean root = first(model.fetchFilters());
        assertEquals(115001, root.getModuleId());
        assertEquals(115011, root.getChildmodules().get(0).getModuleId());

        ModuleDataBean classic = first(model.loadModule(115011));
        assertEquals(8, classic.getContents().get(0).getType());
        String cached = context.getSharedPreferences("filter_sp", Context.MODE_PRIVATE).getString("filter_cache115011", "");
        // The cache entry must exist and must not show the module id in plain text; the second
        // load must still decode it to the same package names.
        assertFalse(cached.isEmpty() || cached.contains("115011"));
        ModuleDataBean again = first(model.loadModule(115011));
        assertEquals(classic.getContents().get(2).getContentInfo().getPkgname(),
                again.getContents().get(2).getContentInfo().getPkgname());
    }

    @Test
    public void unknownModuleIsAnError() throws Exception {
        // Module 4242 is unknown to the server; the 404 arrives through onError as a retrofit
        // HttpException.
        Throwable error = await(new HomePagedModel(RuntimeEnvironment.getApplication(), 4242).loadFirstPage()).errors().get(0);
        assertEquals(404, ((HttpException) error).code());
    }
}
