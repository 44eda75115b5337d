package com.zaldetix.xy.user.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Friends from the phone book: the server's answer for a contact adds the app user behind it
 * (id, relation, nickname, avatar) and keeps what the phone gave (the contact's name and phone).
 */
public class FriendModelTest {

    @Test
    public void serverAnswerKeepsTheContactsOwnNameAndPhone() throws Exception {
        FriendModel contact = new FriendModel();
        contact.name = "老王";
        contact.phone = "13800000001";
        contact.pinyin = "lw";

        contact.parseJson(new JSONObject("{\"id\":42,\"rel\":4,\"nickname\":\"王大棚\","
                + "\"portraitThumb\":\"http://res.example/a.png\",\"firstchat\":\"打个招呼\"}"));

        assertEquals(42, contact.uid);
        assertEquals(4, contact.relation);
        assertEquals("王大棚", contact.nickname);
        assertEquals("http://res.example/a.png", contact.avatarUrl);
        assertTrue(contact.showFirstChat);
        assertEquals("老王", contact.name);
        assertEquals("13800000001", contact.phone);
        assertEquals("lw", contact.pinyin);
    }

    @Test
    public void contactNotOnTheAppStaysAnInvite() throws Exception {
        FriendModel contact = new FriendModel();
        contact.name = "张三";
        contact.parseJson(new JSONObject("{\"rel\":0}"));

        assertEquals(0, contact.uid);
        assertEquals(0, contact.relation);
        assertFalse(contact.showFirstChat);
        assertEquals("张三", contact.name);
    }

    @Test
    public void popularUserTakesItsNameFromTheServer() throws Exception {
        FriendModel user = new FriendModel(new JSONObject("{\"id\":7,\"name\":\"种植能手\",\"rel\":1}"));

        assertEquals(7, user.uid);
        assertEquals("种植能手", user.name);
        assertEquals(1, user.relation);
    }
}
