/*
 * Checks the static URL fields in Config after initConfig, then after setConfig swaps in new
 * request and image hosts. The order of the calls matters: BASE_URL and FANJIAN_HOME_PRE are still
 * checked after setConfig, which shows that setConfig leaves them as initConfig set them.
 */
package com.melvodor.client.android.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void initConfigTakesTheBranchOfTheRunModeAndSetConfigReplacesOnlyTheTwoPrefixes() {
        Config.initConfig();
        assertEquals(Config.RunMode.ZHIYU_WAN, Config.RUN_MODE);
        assertEquals("https://" + Config.WAN_REQ + "/makerstar_appserver", Config.REQ_URL_REQ);
        assertEquals("https://" + Config.WAN_IMG_ZHIYU, Config.IMG_URL_PRE);
        assertEquals(Config.WAN_HOME_ZHIYU, Config.HOME_URL_PRE);
        assertEquals(Config.WAN_FJH_ZHIYU + "/ovulive/owner/", Config.FANJIAN_HOME_PRE);

        // The request host keeps https, while the image prefix gets plain http.
        Config.setConfig("127.0.0.1:8080", "127.0.0.1:8081");
        assertEquals("https://127.0.0.1:8080/makerstar_appserver", Config.REQ_URL_REQ);
        assertEquals("http://127.0.0.1:8081", Config.IMG_URL_PRE);
        assertEquals(Config.WAN_FJH_ZHIYU, Config.BASE_URL);
        assertEquals(Config.WAN_FJH_ZHIYU + "/ovulive/owner/", Config.FANJIAN_HOME_PRE);
    }
}
