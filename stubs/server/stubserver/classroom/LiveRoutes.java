package stubserver.classroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import stubserver.classroom.ClassroomServer.Reply;

/**
 * The classroom screen's own calls: the eclass enter-room (gives the agreement URL a member
 * enters a room with), the live (RTC) servers' calls (doc server, enter-room command, channel and
 * record keys, start/stop recording) and the dictionary the chat's translate asks. A member's
 * entry to a room is a record of "rooms" with its own ExtKey, the room's data and the member
 * ("Entry"), so every server that looks a room up by ExtKey finds it; recordings ("recordings")
 * and the word list ("words") live in the store too.
 */
public class LiveRoutes {

    /** The key the live SDK decrypts its enter-room command with (a placeholder of the code). */
    static final String CIPHER_KEY = "YOUR_CIPHER_KEY";

    public static void register(ClassroomServer s) {
        for (String host : new String[]{"host_eclassapi1_qiancloud_com", "host_fanyi_youdao_com"}) {
            System.setProperty(host, s.hostPort());
        }
        s.route("/room/enterroom", r -> {
            if (r.param("Key", null) == null || r.param("RoomID", null) == null || r.param("UserID", null) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject room = room(s, r.param("RoomID", ""), r);
            int userId = Integer.parseInt(r.param("UserID", "0"));
            String extKey = room.get("ExtKey").getAsString() + "-" + userId;
            JsonObject record = s.store.find("rooms", "ExtKey", extKey);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("ExtKey", extKey);
                for (String key : new String[]{"RoomInfo", "FileInfo", "HtmlFileInfo"}) {
                    record.add(key, room.get(key));
                }
                record.add("Entry", new JsonObject());
                s.store.add("rooms", record);
            }
            JsonObject entry = record.getAsJsonObject("Entry");
            entry.addProperty("UserID", userId);
            entry.addProperty("UserType", Integer.parseInt(r.param("UserType", "2")));
            entry.addProperty("UserName", r.param("UserName", ""));
            JsonObject voucher = new JsonObject();
            voucher.addProperty("Command", "EnterRoom");
            voucher.addProperty("UserID", userId);
            voucher.addProperty("UserName", r.param("UserName", ""));
            voucher.addProperty("UserType", entry.get("UserType").getAsInt());
            voucher.addProperty("Timestamp", System.currentTimeMillis() / 1000);
            voucher.addProperty("ExtKey", extKey);
            for (String key : new String[]{"RoomInfo", "FileInfo", "HtmlFileInfo"}) {
                voucher.add(key, room.get(key));
            }
            JsonObject o = new JsonObject();
            o.addProperty("url", "eclass://" + Base64.getEncoder().encodeToString(voucher.toString().getBytes(StandardCharsets.UTF_8)));
            return Reply.json(o);
        });
        s.route("/live/GetLiveDocServer", r -> {
            JsonObject o = ClassroomServer.result(r.param("VerificationKey", null) != null);
            o.addProperty("CountryCode", "CN");
            return Reply.json(o);
        });
        s.route("/live/GetLiveEnterRoomCommand", r -> {
            JsonObject record = s.store.find("rooms", "ExtKey", r.param("URLID", ""));
            if (record == null || !record.has("Entry") || r.param("VerificationKey", null) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject entry = record.getAsJsonObject("Entry");
            JsonObject info = record.getAsJsonObject("RoomInfo");
            JsonObject roomInfo = new JsonObject();
            roomInfo.addProperty("VideoProfileType", info.has("VideoProfileType") ? info.get("VideoProfileType").getAsInt() : 20);
            for (String key : new String[]{"HostID", "RoomType", "RoomID"}) {
                roomInfo.add(key, info.get(key));
            }
            JsonObject command = new JsonObject();
            command.add("UserType", entry.get("UserType"));
            command.add("UserID", entry.get("UserID"));
            command.add("RoomInfo", roomInfo);
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("Command", BoardRoutes.encrypt(command.toString(), CIPHER_KEY));
            return Reply.json(o);
        });
        s.route("/live/GetChannelKey", r -> key(r, "ChannelKey"));
        s.route("/live/GetRecordKey", r -> key(r, "RecordKey"));
        s.route("/live/StartRecording", r -> recording(s, r, "start"));
        s.route("/live/StopRecording", r -> recording(s, r, "stop"));
        s.route("/openapi.do", r -> {
            String q = r.param("q", "");
            JsonObject word = s.store.find("words", "query", q.toLowerCase());
            if (word == null) {
                word = new JsonObject();
                word.addProperty("query", q);
                JsonArray translation = new JsonArray();
                translation.add(q);
                word.add("translation", translation);
            }
            JsonObject o = word.deepCopy();
            o.addProperty("errorCode", 0);
            return Reply.json(o);
        });
    }

    /** The room of the seed with that RoomID, or a new one made from the enter-room form. */
    private static JsonObject room(ClassroomServer s, String roomId, ClassroomServer.Req r) {
        JsonObject found = find(s, roomId);
        if (found != null) {
            return found;
        }
        JsonObject info = new JsonObject();
        info.addProperty("RoomID", Integer.parseInt(roomId));
        info.addProperty("RoomExID", roomId);
        // a teacher opening a new room hosts it
        info.addProperty("HostID", "1".equals(r.param("UserType", "")) ? Integer.parseInt(r.param("UserID", "0")) : 0);
        info.addProperty("RoomType", Integer.parseInt(r.param("RoomType", "3")));
        info.addProperty("RoomName", r.param("RoomTitle", ""));
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy/M/d H:mm:ss");
        info.addProperty("StartTime", time.format(new java.util.Date()));
        info.addProperty("StopTime", time.format(new java.util.Date(System.currentTimeMillis() + 3600000)));
        info.addProperty("NeedPassword", false);
        info.addProperty("Password", "");
        JsonObject room = new JsonObject();
        room.addProperty("ExtKey", "room" + roomId);
        room.add("RoomInfo", info);
        room.add("FileInfo", new JsonArray());
        room.add("HtmlFileInfo", new JsonArray());
        s.store.add("rooms", room);
        return room;
    }

    /** The room (not an entry) with that RoomID, or null. */
    static JsonObject find(ClassroomServer s, String roomId) {
        for (JsonElement e : s.store.all("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (!room.has("Entry") && room.getAsJsonObject("RoomInfo").get("RoomID").getAsString().equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    /** A key for one user in one channel, the same each time it is asked for. */
    private static Reply key(ClassroomServer.Req r, String name) throws Exception {
        if (r.param("VerificationKey", null) == null) {
            return Reply.json(ClassroomServer.result(false));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((name + r.param("ChannelID", "") + ":" + r.param("UserID", "")).getBytes(StandardCharsets.UTF_8));
        JsonObject o = ClassroomServer.result(true);
        o.addProperty(name, Base64.getEncoder().encodeToString(digest));
        return Reply.json(o);
    }

    /** Only the room's host starts or stops its recording; each is stored. */
    private static Reply recording(ClassroomServer s, ClassroomServer.Req r, String action) {
        JsonObject room = find(s, r.param("RoomID", ""));
        boolean ok = room != null && r.param("VerificationKey", null) != null
                && room.getAsJsonObject("RoomInfo").get("HostID").getAsString().equals(r.param("UserID", ""));
        if (ok) {
            JsonObject record = new JsonObject();
            record.addProperty("RoomID", r.param("RoomID", ""));
            record.addProperty("UserID", r.param("UserID", ""));
            record.addProperty("action", action);
            record.addProperty("time", System.currentTimeMillis());
            s.store.add("recordings", record);
        }
        return Reply.json(ClassroomServer.result(ok));
    }
}
