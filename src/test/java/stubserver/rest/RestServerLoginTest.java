package stubserver.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The login chain answers from the store: what a login, a device report, a logout or a reset sends changes later replies. */
public class RestServerLoginTest {

    private RestServer server;
    private int status;

    @Before
    public void start() throws Exception {
        server = RestServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api_host") + path).openConnection();
        c.setRequestMethod(method);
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
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void loginTokenDeviceLogout() throws Exception {
        call("POST", "v1/user/login/", null, "{\"username\":\"xueyuan\",\"password\":\"bad\",\"domain\":\"dayu\"}");
        assertEquals(400, status);

        JsonObject login = call("POST", "v1/user/login/", null, "{\"username\":\"xueyuan\",\"password\":\"123456\",\"domain\":\"dayu\",\"auth\":\"token\"}");
        String token = login.get("token").getAsString();
        assertEquals("张小禹", login.get("real_name").getAsString());
        assertTrue(login.get("open_course").getAsBoolean());

        JsonObject device = call("POST", "v1/notification/client/", token, "{\"device_token\":\"" + token + "\",\"mac_addr\":\"m1\"}");
        String deviceId = device.getAsJsonObject("detail").get("id").getAsString();
        JsonObject check = call("GET", "v1/user/login/token/", token, null);
        assertEquals("xueyuan", check.getAsJsonObject("detail").get("account_name").getAsString());
        assertEquals(2, call("GET", "custom/course/starbucks/class/?page=1&count=1&order=-create_time", token, null).get("count").getAsInt());

        call("POST", "v1/user/logout/", token, "{\"device\":\"" + deviceId + "\"}");
        assertEquals(0, server.store.all("clients").size());
        call("GET", "v1/user/login/token/", token, null);
        assertEquals(401, status);
    }

    @Test
    public void resetPasswordSendsCodeThenNewPassword() throws Exception {
        JsonObject asked = call("POST", "v3/user/resetpasswd/", null, "{\"account\":\"xueyuan\",\"domain\":\"dayu\"}");
        assertEquals(1, asked.getAsJsonObject("detail").get("method").getAsInt());
        String code = server.store.lastMessageTo("13800000001").get("text").getAsString().replaceAll("\\D", "");

        assertEquals(40308, call("POST", "v3/user/resetpasswd/", null, "{\"code\":\"x\"}").get("code").getAsInt());
        assertEquals(0, call("POST", "v3/user/resetpasswd/", null, "{\"code\":\"" + code + "\"}").get("code").getAsInt());
        String password = server.store.lastMessageTo("13800000001").get("text").getAsString().replaceAll("\\D", "");
        assertFalse(call("POST", "v1/user/login/", null, "{\"username\":\"xueyuan\",\"password\":\"" + password + "\"}").get("token").getAsString().isEmpty());
    }
}
