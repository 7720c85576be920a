/*
 * Runnable that asks the document server which region this client is in, then sets ServerUrls to
 * one of two host pairs, and finally hands the stored room info to
 * GraffitiInstance.parsingRoomInfo. It posts a form body with UA, Version and a key derived from
 * ServerUrls.lastRoomId, and reads the reply only on HTTP 200. On any other status or exception
 * the hosts stay as they were. run() does blocking network I/O on whichever thread executes it.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.roomcommand.KeyEncoder;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.StreamUtil2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class GraffitiInstance$1  implements Runnable
{
    final  GraffitiInstance instance;
    /**
     * Raw room info, passed unchanged to parsingRoomInfo after the request finishes.
     */
    final  String roomInfo;


    GraffitiInstance$1(GraffitiInstance instance, String s)
    {
        this.instance=instance;
        roomInfo=s;

    }

    @Override
    public void run()
    {

        HttpURLConnection httpURLConnection = null;
        try
        {
            URL url = new URL(ServerUrls.getDocServerUrl());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String UA = "Android";
            String Version = "2.2";
            // Each value is URL-encoded as UTF-8; the key is built from ServerUrls.lastRoomId, not
            // from roomInfo.
            String str = "UA=" + URLEncoder.encode(UA, "UTF-8") + "&Version=" + URLEncoder.encode(Version, "UTF-8") + "&VerificationKey=" + URLEncoder.encode(KeyEncoder.encode(ServerUrls.lastRoomId), "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", str.length() + "");
            httpURLConnection.setDoOutput(true);
            // The logged copy replaces the VerificationKey value with *** so the key text does not
            // reach the log.
            Logger.errorTagged("request", str.replaceAll("VerificationKey=[^&]*", "VerificationKey=***"));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try
            {
                outputStream.write(str.getBytes());
            }
            finally
            {
                outputStream.close();
            }
            // Any status other than 200 skips parsing, so the previously set hosts stay in use.
            if (httpURLConnection.getResponseCode() == 200)
            {

                String is = StreamUtil2.readToString(httpURLConnection.getInputStream());
                Logger.errorTagged("whiteboardserver", is);
                JSONObject jsonObject = new JSONObject(is);

                // pick the server pair by the region reported for this client
                String countryCode = jsonObject.getString("CountryCode");
                // A missing CountryCode makes getString throw, which the catch below prints,
                // leaving both hosts unchanged; any code other than exactly "CN" selects the
                // second pair.
                if (countryCode.equals("CN"))
                {
                    ServerUrls.setServerHost("http://203.0.113.1");

                    ServerUrls.setBackupHost("http://203.0.113.2:8082/");

                }
                else
                {
                    ServerUrls.setServerHost("http://203.0.113.3");

                    ServerUrls.setBackupHost("http://203.0.113.4:8082/");
                }


            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path once openConnection succeeded, including after an exception.
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
        // Room info is parsed whether or not the hosts changed, after the request, so a
        // failed request never blocks it.
        instance.parsingRoomInfo(roomInfo);



    }
}
