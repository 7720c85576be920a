/*
 * Turns a link-style string into a room command JSON string. The text after "://" is
 * Base64-decoded, or decrypted when that decoded text lacks "UserName", and its "Command" field
 * picks the path. "EnterRoom" returns that JSON. "Run" posts "ExtKey" to the server and returns
 * the decrypted reply command, which a callback writes into the static enterRoomJson before
 * parseCommand returns.
 */
package com.obnelor.graffitiview.roomcommand;

import android.util.Base64;

import com.obnelor.graffitiview.graffitiViewDraw.ServerUrls;
import com.obnelor.graffitiview.util.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RoomCommandParser {

	static String enterRoomJson;
	
	/**
	 * For EnterRoom this returns the decoded JSON itself. For Run it returns the room command
	 * fetched from the server (the caller runs off the main thread). Any failure returns null.
	 */
	public static String parseCommand(String data) {
		String json;
		JSONObject jsonObject;
		// Reset first, so that an unknown command or any failure returns null rather than an
		// earlier result.
		enterRoomJson = null;
		try {
			// The part after "://" is either Base64 JSON or an encrypted payload
			json = data.toString().split("://")[1];
			byte[] bytes = Base64.decode(json, Base64.DEFAULT);
			json = new String(bytes, "utf-8");

			if (!json.contains("UserName")) {
				// The decryptor gets the raw segment after "://", not the Base64-decoded text.
				json = Encryptor.decrypt(data.toString().split("://")[1],"YOUR_DECRYPTION_KEY");
			}

			jsonObject = new JSONObject(json);
			// A missing "Command" key throws, so the result is null.
			String command = jsonObject.getString("Command");
			if (command.equals("Run")) {
				String urlid = jsonObject.getString("ExtKey");
				
				// The callback fires only on HTTP 200 with "Result" true; otherwise enterRoomJson
				// stays null.
				requestRoomCommand(urlid, new Callback() {
					
					@Override
					public void onResult(String result) {
						enterRoomJson = result;
					}
				});
				
			} else if (command.equals("EnterRoom")) {
				enterRoomJson = json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enterRoomJson;
	}

	private static void requestRoomCommand(final String urlid, final Callback callback) {

		// Runs on the calling thread, which waits for the room command.
		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpURLConnection conn = null;
				try {
					URL url = new URL(ServerUrls.getEnterRoomCommandUrl());
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("POST");

					String version = "2.2";
					String encoderKey = ServerUrls.lastRoomId;

					// The verification key is derived from the last room id held in ServerUrls.
					String key = KeyEncoder.encode(encoderKey);
					String encodeVersion = URLEncoder
							.encode(version, "UTF-8");
					String encodeKey = URLEncoder.encode(key, "UTF-8");

					String content = "Version=" + encodeVersion + "&URLID="
							+ urlid + "&VerificationKey=" + encodeKey;

					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Length",""+ content.length());
					conn.setDoOutput(true);
					Logger.errorTagged("request", "Version=" + encodeVersion + "&URLID=" + urlid);
					OutputStream os = conn.getOutputStream();
					os.write(content.getBytes());
					os.close();

					// Any other status produces no callback; finally still disconnects.
					if (conn.getResponseCode() == 200) {
						String result = com.obnelor.graffitiview.util.StreamUtil2.readToString(conn.getInputStream());
						Logger.errorTagged("enterroomcommand", result);
						JSONObject json = new JSONObject(result);
						boolean res = json.getBoolean("Result");
						if (res) {
							String command = json.getString("Command");
							// The reply's "Command" field is encrypted with the same key used in
							// parseCommand.
							String commandStr = Encryptor.decrypt(command, "YOUR_DECRYPTION_KEY");
							
							callback.onResult(commandStr);
						}

					}

				} catch (Exception e) {
					// Errors are swallowed here, so parseCommand just returns null.
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		}).run();
	}

	interface Callback {
		public void onResult(String result);
	}
}
