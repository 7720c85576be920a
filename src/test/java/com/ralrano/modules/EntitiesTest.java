package com.ralrano.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Reply;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest extends WithRestServer {
    private final Reply reply = new Reply();

    @Test
    public void answerListReplyParsesAsTheAnswerScreenReadsIt() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        reply.login(helper);
        // as MPSZhiLiaoDetailPager asks for a question's answers and reads the reply
        helper.getJSONObject4Get(AppConfig.getHostV2() + "social/plane/discuss/?plane=1", 180000, true, reply.onReply,
                reply.onError);
        ZhiliaoReplyEntity page = GeneralTools.convertJsonToObject(reply.await().toString(), ZhiliaoReplyEntity.class);
        assertEquals(1, page.getCount());
        assertNull(page.getNext());
        ZhiliaoReplyEntity.ReplyResults answer = page.getResults().get(0);
        assertEquals(1, answer.getId());
        assertEquals("先学服务礼仪，再学陈列标准。", answer.getContent());
        assertEquals("2026-11-21 10:00:00", answer.getCreate_time());
        assertEquals(0, answer.getUp_number());
        assertFalse(answer.getHas_approved());
        assertFalse(answer.getSet_top());
        // MPSZhiliaoDetailAdapter: the author's name, organisation and id (his ue_id, which tells one's own answers)
        assertEquals(102, answer.getUser_info().getId());
        assertEquals("总部", answer.getUser_info().getOrg_name());
        assertFalse(answer.getUser_info().getAccount_name().isEmpty());
    }
}
