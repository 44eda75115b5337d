package com.zaldetix.xy.question.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetix.xy.base.model.PicModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A question as the feed delivers it: the cards read its id, title, asker and reply state, pair
 * the three picture lists by index, pick their picture layout from the count and step through the
 * pictures with wrap-around; the asker's prompt asks for more when description or tags are missing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionModelTest {

    private static final String FEED_QUESTION = "{\"qid\":12,\"title\":\"黄瓜叶子发黄\",\"content\":\"大棚里一半都黄了\","
            + "\"asker\":{\"id\":7,\"name\":\"老王\"},\"replycount\":3,\"canreply\":true,"
            + "\"pics\":[\"p1\",\"p2\",\"p3\"],\"picThumbs\":[\"t1\",\"t2\",\"t3\"],"
            + "\"picUrls\":[\"u1\",\"u2\",\"u3\"]}";

    @Test
    public void feedQuestionGivesWhatTheCardsShow() throws Exception {
        QuestionModel question = new QuestionModel(new JSONObject(FEED_QUESTION));

        assertEquals(12, question.qid);
        assertEquals("黄瓜叶子发黄", question.title);
        assertEquals("大棚里一半都黄了", question.content);
        assertEquals(7, question.asker.userId);
        assertEquals("老王", question.asker.userName);
        assertEquals(3, question.replyCount);
        assertTrue(question.canReply);
        assertNull(question.myReply);

        ArrayList<PicModel> pics = question.getPicModels();
        assertEquals(3, pics.size());
        assertEquals("p2", pics.get(1).id);
        assertEquals("t2", pics.get(1).thumbLink);
        assertEquals("u2", pics.get(1).srcLink);
        assertEquals(3, question.getPicType());

        // Left from the first picture wraps round to the last one, right comes back.
        assertEquals("u3", question.switchPic(true));
        assertEquals(2, question.picIndex);
        assertEquals("u1", question.switchPic(false));
        assertEquals(0, question.picIndex);
    }

    @Test
    public void descriptionAndTagsComeFromExtraAndTagList() throws Exception {
        QuestionModel bare = new QuestionModel(new JSONObject("{\"qid\":1,\"title\":\"怎么办\"}"));
        assertFalse(bare.hasDescription);
        assertFalse(bare.hasTags);
        assertEquals(0, bare.getPicType());

        QuestionModel full = new QuestionModel(new JSONObject("{\"qid\":2,\"title\":\"怎么办\","
                + "\"extra\":\"三天前浇过水\",\"tags\":[{\"k\":5,\"v\":\"病害\"}]}"));
        assertTrue(full.hasDescription);
        assertTrue(full.hasTags);
        assertEquals("病害", full.tags.get(0).text);
    }
}
