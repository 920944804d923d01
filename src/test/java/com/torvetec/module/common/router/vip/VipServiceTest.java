/*
 * Checks that IVipService's answer follows the AB config. The default answer leaves VIP off;
 * pointing the AB server at a temporary 901.json with open_inner_ad "1" and reloading turns VIP
 * on.
 */
package com.torvetec.module.common.router.vip;

import static org.junit.Assert.assertTrue;

import com.calnenor.ad.commerce.AdTestSupport;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.torvetec.module.common.router.Router;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.server.AbServer;

/**
 * The VIP state (the app without its inner ads) follows each AB answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VipServiceTest {

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    @Test
    public void vipFollowsAbConfig() throws Exception {
        IVipService vip = Router.getService(IVipService.class);
        // the start's AB answer (stubs/data/ab/901.json) switches the inner ads on: no VIP
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        assertTrue(AdTestSupport.await(() -> !vip.isVip()));

        Path dir = Files.createTempDirectory("ab");
        Files.write(dir.resolve("901.json"),
                "{\"abtest_id\":5,\"filter_id\":1,\"cfgs\":[{\"open_inner_ad\":\"1\"}]}".getBytes(StandardCharsets.UTF_8));
        // The property points the AB server at the temporary directory for the loads that follow.
        System.setProperty("standin.ab.data", dir.toString());
        try {
            // The success count is read before load and passed to awaitAbAnswer as the count to
            // wait past, so only this load's answer ends the wait.
            int count = AbManager.getInstance().getSuccessCount().getValue();
            AbManager.getInstance().load();
            assertTrue(AdTestSupport.awaitAbAnswer(count));
            assertTrue(AdTestSupport.await(vip::isVip));
        } finally {
            // Clears the property and reloads even if an assertion failed, so later tests in the
            // same process see the default AB answer again.
            System.clearProperty("standin.ab.data");
            int count = AbManager.getInstance().getSuccessCount().getValue();
            AbManager.getInstance().load();
            AdTestSupport.awaitAbAnswer(count);
        }
    }
}
