package com.ralrano.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.rest.RestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntitiesTest {

    private static String call(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api_host") + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Token " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void answerListReplyParsesAsTheAnswerScreenReadsIt() throws Exception {
        RestServer server = RestServer.start(0);
        try {
            String login = call("v1/user/login/", null, "{\"username\":\"xueyuan\",\"password\":\"123456\",\"domain\":\"dayu\"}");
            String token = JsonParser.parseString(login).getAsJsonObject().get("token").getAsString();
            // MPSZhiLiaoDetailPager: GeneralTools.convertJsonToObject(reply, ZhiliaoReplyEntity.class)
            ZhiliaoReplyEntity page = new Gson().fromJson(call("v2/social/plane/discuss/?plane=1", token, null),
                    ZhiliaoReplyEntity.class);
            assertEquals(1, page.getCount());
            assertNull(page.getNext());
            ZhiliaoReplyEntity.ReplyResults reply = page.getResults().get(0);
            assertEquals(1, reply.getId());
            assertEquals("先学服务礼仪，再学陈列标准。", reply.getContent());
            assertEquals("2026-11-21 10:00:00", reply.getCreate_time());
            assertEquals(0, reply.getUp_number());
            assertFalse(reply.getHas_approved());
            assertFalse(reply.getSet_top());
            // MPSZhiliaoDetailAdapter: the author's name, organisation and id
            assertEquals(2, reply.getUser_info().getId());
            assertEquals("总部", reply.getUser_info().getOrg_name());
            assertFalse(reply.getUser_info().getAccount_name().isEmpty());
        } finally {
            server.stop();
        }
    }
}
