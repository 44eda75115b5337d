package com.zaldetix.xy.eshop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The mall header: gold and check-in counters, banners (with where a tap leads) and tabs. */
public class HeaderModelTest {

    private static final String HEADER = "{\"scores\":{\"total\":120,\"clogin\":3},"
            + "\"banners\":[{\"type\":1,\"imageurl\":\"http://res.example/b1.png\",\"linkurl\":\"http://app.example/h5/a\"},"
            + "{\"type\":4,\"targetid\":77,\"imageurl\":\"http://res.example/b2.png\"}],"
            + "\"categories\":[{\"id\":5,\"name\":\"农资\"},{\"id\":9,\"name\":\"实物\"}]}";

    @Test
    public void parsesCountersBannersAndSelectedCategory() throws Exception {
        HeaderModel header = new HeaderModel();
        header.parseJson(new JSONObject(HEADER));

        assertTrue(header.hasData());
        assertEquals(120, header.totalScore);
        assertEquals(3, header.cloginScore);
        assertEquals(2, header.banners.size());
        ShopBannerModel web = header.banners.get(0);
        assertEquals(1, web.type);
        assertEquals("http://app.example/h5/a", web.linkUrl);
        ShopBannerModel product = header.banners.get(1);
        assertEquals(4, product.type);
        assertEquals(77, product.targetId);
        assertEquals("http://res.example/b2.png", product.imageUrl);

        header.selectedIndex = 1;
        assertEquals(9, header.getSelectedCategoryId());
        header.selectedIndex = 2;
        assertEquals(0, header.getSelectedCategoryId());
    }
}
