package stubserver.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.classroom.ClassroomServer;
import stubserver.classroom.ClassroomServer.Reply;

/**
 * The IM SDK's HTTP calls (ImConfig's URLs on the region server): doc server (names the
 * {@link ImServer}), timestamp, room command ("Run" vouchers, rooms of the seed by ExtKey), chat
 * history (the chat the IM server relayed), log upload. Every call needs a VerificationKey.
 */
public class ImRoutes {

    /** The key the IM SDK decrypts room commands with (a placeholder of the code). */
    static final String COMMAND_KEY = "YOUR_DECRYPT_KEY";

    public static void register(ClassroomServer s) {
        s.route("/im/GetDocServer", r -> {
            if (r.param("VerificationKey", null) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonArray ips = new JsonArray();
            for (int type : new int[]{1, 3}) {
                JsonObject ip = new JsonObject();
                ip.addProperty("IP", ImServer.HOST + ":" + s.im.port());
                ip.addProperty("Priority", 1);
                ip.addProperty("Type", type);
                ips.add(ip);
            }
            JsonObject list = new JsonObject();
            list.add("CN", ips);
            list.add("EN", ips);
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("CountryCode", "CN");
            o.add("IMIPList", list);
            return Reply.json(o);
        });
        s.route("/im/GetTimestamp", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("Result", String.valueOf(r.param("VerificationKey", null) != null));
            o.addProperty("Unix", String.valueOf(System.currentTimeMillis() / 1000));
            return Reply.json(o);
        });
        s.route("/im/GetRoomCommand", r -> {
            JsonObject room = s.store.find("rooms", "ExtKey", r.param("URLID", ""));
            if (room == null || r.param("VerificationKey", null) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject command = room.deepCopy();
            command.remove("ExtKey");
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("Command", encrypt(command.toString()));
            return Reply.json(o);
        });
        s.route("/im/GetChatHistory", r -> {
            if (r.param("VerificationKey", null) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            int page = Math.max(1, Integer.parseInt(r.param("PageNow", "1")));
            int size = Math.max(1, Integer.parseInt(r.param("PageSize", "20")));
            List<ImServer.Chat> chats = s.im.chats(Integer.parseInt(r.param("RoomID", "0")));
            JsonArray messages = new JsonArray();
            // newest first, page by page
            for (int i = chats.size() - 1 - (page - 1) * size; i >= 0 && i > chats.size() - 1 - page * size; i--) {
                ImServer.Chat c = chats.get(i);
                JsonObject m = new JsonObject();
                m.addProperty("UserType", c.userType);
                m.addProperty("DateTime", c.dateTime);
                m.addProperty("UserName", c.userName);
                m.addProperty("MessageText", Base64.getEncoder().encodeToString(c.payload.getBytes(StandardCharsets.UTF_8)));
                messages.add(m);
            }
            JsonObject o = ClassroomServer.result(true);
            o.add("Message", messages);
            return Reply.json(o);
        });
        s.route("/im/LogUpload", r -> {
            boolean ok = r.param("VerificationKey", null) != null && r.files.containsKey("file");
            if (ok) {
                s.store.uploads.put(r.param("FileName", r.fileNames.get("file")), r.files.get("file"));
            }
            return Reply.json(ClassroomServer.result(ok));
        });
    }

    /** AES of the text with the command key, in Base64: what the SDK's SymmetricCipher.decrypt reverses. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(COMMAND_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
