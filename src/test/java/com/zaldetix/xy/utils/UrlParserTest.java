package com.zaldetix.xy.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The query rule that deep links and web pages rest on: repeated keys, '+', and %-escapes. */
public class UrlParserTest {

    @Test
    public void parseQueryDecodesAndKeepsRepeatedKeys() throws Exception {
        Map<String, String[]> map = new HashMap<>();
        UrlParser.parseQuery(map, "id=12&title=a%20b+c&id=13&empty=", "UTF-8");
        assertArrayEquals(new String[]{"12", "13"}, map.get("id"));
        assertArrayEquals(new String[]{"a b c"}, map.get("title"));
        assertArrayEquals(new String[]{""}, map.get("empty"));
    }

    @Test
    public void parseQueryOfNothingAddsNothing() throws Exception {
        Map<String, String[]> map = new HashMap<>();
        UrlParser.parseQuery(map, "", "UTF-8");
        UrlParser.parseQuery(map, (String) null, "UTF-8");
        assertTrue(map.isEmpty());
    }
}
