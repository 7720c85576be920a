/*
 * Registers the whiteboard routes on a ClassroomServer and points two host properties at its
 * address. Most routes admit a request through seed, which needs a non-empty Base64
 * VerificationKey, or through deviceKey, which AES-decrypts that key and needs a "+" in the text.
 * The enter-room command is sent back AES-encrypted under a key taken from the first 16 bytes of a
 * SHA-256 digest. An upload is checked against its SHA-1 hash, and its page or audio bytes go into
 * the in-memory converted map under "Up<id>/1.<ext>". Its record goes into "board_files" with a
 * ReadyAt time, which the status route compares with the clock. The catch-all "/" route serves the
 * converted bytes first, else a regular file inside the data directory, else a 404.
 */
package stubserver.classroom;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.classroom.ClassroomServer.Reply;
import stubserver.classroom.ClassroomServer.Req;

/**
 * Stand-in for the whiteboard's servers (graffitiview ServerUrls: 203.0.113.1 with /live/… and its
 * file server on :8080, 203.0.113.3:8082 with the H5 pages; the host settings point them here):
 * doc server, the room command of "Run" vouchers, room remarks, photo and document uploads with
 * their conversion, conversion status, the hash check, and the files: page images dir/page.jpg, H5 pages dir/1.html, music dir/1.mp3 — uploaded and converted
 * files from memory, the others from stubs/data/board/. Uploaded documents are kept in the store's
 * collection "board_files".
 */
public class BoardRoutes {

    /** The keys the whiteboard uses (placeholders of the code). */
    static final String COMMAND_KEY = "YOUR_DECRYPTION_KEY";
    static final String UPLOAD_KEY = "YOUR_VERIFICATION_SECRET";
    /** How long the conversion of a document into pages takes. */
    static final long CONVERT_MS = 300;

    public static void register(ClassroomServer s) {
        for (String host : new String[]{"host_203_0_113_1", "host_203_0_113_3"}) {
            System.setProperty(host, s.hostPort());
        }
        Path data = Paths.get(System.getProperty("stub_data", "stubs/data")).resolve("board");
        Map<String, byte[]> converted = new HashMap<>();

        s.route("/live/GetDocServer", r -> {
            if (seed(r) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("CountryCode", "CN");
            return Reply.json(o);
        });
        s.route("/live/agent_get_enterroom_command", r -> {
            JsonObject room = s.store.find("rooms", "ExtKey", r.param("URLID", ""));
            if (room == null || seed(r) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject command = room.deepCopy();
            command.remove("ExtKey");
            command.addProperty("Command", "EnterRoom");
            // the user this entry was made for (an eclass enter-room keeps it as "Entry")
            JsonElement entry = command.remove("Entry");
            if (entry != null) {
                for (Map.Entry<String, JsonElement> e : entry.getAsJsonObject().entrySet()) {
                    command.add(e.getKey(), e.getValue());
                }
            }
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("Command", encrypt(command.toString(), COMMAND_KEY));
            return Reply.json(o);
        });
        s.route("/live/get_room_remarks", r -> {
            JsonObject room = LiveRoutes.find(s, r.param("RoomID", ""));
            if (room == null || seed(r) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("RoomID", r.param("RoomID", ""));
            o.addProperty("Remarks", room.has("Remarks") ? room.get("Remarks").getAsString() : "");
            return Reply.json(o);
        });
        s.route("/live/file_upload", r -> {
            String part = r.files.containsKey("imageFile") ? "imageFile" : "file";
            byte[] bytes = r.files.get(part);
            String hash = sha1(bytes);
            if (deviceKey(r) == null || !r.param("FileHash", hash).equals(hash)) {
                return Reply.json(ClassroomServer.result(false));
            }
            String name = r.param("FileName", r.fileNames.get(part));
            int id = 100 + s.store.all("board_files").size();
            String dir = "Up" + id;
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String type = "document";
            long readyAt = System.currentTimeMillis();
            if (part.equals("imageFile") || ext.matches("jpg|jpeg|png|bmp")) {
                converted.put(dir + "/1.jpg", bytes);
            } else if (ext.matches("mp3|wma|wav")) {
                type = "audio";
                converted.put(dir + "/1.mp3", bytes);
            } else {
                // a plain converter: each document becomes one page (a JPG page, or an H5 page)
                readyAt += CONVERT_MS;
                if ("HTML".equals(r.param("ConvertType", "JPG"))) {
                    converted.put(dir + "/1.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                            + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                } else {
                    converted.put(dir + "/1.jpg", Files.readAllBytes(data.resolve("document-page.jpg")));
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("FileID", String.valueOf(id));
            f.addProperty("FileExID", String.valueOf(5000 + id));
            f.addProperty("FileDir", dir);
            f.addProperty("FileName", name);
            f.addProperty("FileType", type);
            f.addProperty("PageNums", 1);
            f.addProperty("FileHash", hash);
            f.addProperty("ConvertType", r.param("ConvertType", "JPG"));
            f.addProperty("UserID", r.param("UserID", "0"));
            f.addProperty("RoomID", r.param("RoomID", "0"));
            f.addProperty("ReadyAt", readyAt);
            s.store.add("board_files", f);
            JsonObject o = ClassroomServer.result(true);
            for (String key : new String[]{"FileID", "FileExID", "FileDir", "FileName"}) {
                o.add(key, f.get(key));
            }
            return Reply.json(o);
        });
        s.route("/live/usergetfilestatus", r -> {
            JsonObject f = s.store.find("board_files", "FileExID", r.param("FileID", ""));
            if (f == null || deviceKey(r) == null) {
                return Reply.json(ClassroomServer.result(false));
            }
            boolean ok = System.currentTimeMillis() >= f.get("ReadyAt").getAsLong();
            JsonObject state = new JsonObject();
            state.addProperty("isok", ok);
            JsonObject o = ClassroomServer.result(true);
            o.addProperty("status", 200);
            o.add("data", state);
            return Reply.json(o);
        });
        // the files: page images, H5 pages, music (every other path)
        s.route("/", r -> {
            String path = r.path.substring(1);
            byte[] bytes = converted.get(path);
            Path file = data.resolve(path).normalize();
            if (bytes == null && file.startsWith(data) && Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            }
            if (bytes == null) {
                return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg"
                    : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            return new Reply(200, type, bytes);
        });
    }

    /** The seed a KeyEncoder verification key carries (Base64), or null. */
    static String seed(Req r) {
        try {
            String seed = new String(Base64.getDecoder().decode(r.param("VerificationKey", "")), StandardCharsets.UTF_8);
            return seed.isEmpty() ? null : seed;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The "seed+device" an upload verification key carries (AES, Base64), or null. */
    static String deviceKey(Req r) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(UPLOAD_KEY));
            String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(r.param("VerificationKey", ""))), StandardCharsets.UTF_8);
            return text.contains("+") ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String text, String keyText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(keyText));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static SecretKeySpec key(String keyText) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    static String sha1(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }
}
