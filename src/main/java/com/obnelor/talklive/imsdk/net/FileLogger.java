/*
 * Appends timestamped text lines to one dated log file on external storage. The constructor
 * prepares the file through createLogFile, which sets the logFile field that every later writeLog
 * call appends to. writeLog can run the text through Codec.encode first.
 */
package com.obnelor.talklive.imsdk.net;

import android.os.Environment;

import com.obnelor.talklive.imsdk.utils.Logger;
import com.obnelor.talklive.imsdk.utils.codec.Codec;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private File logFile;

    public FileLogger() {
        createLogFile();
    }

    public boolean createLogFile() {
        String path = new File("log").getAbsolutePath();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format((new Date()));
        // The name is the day as yyyy-MM-dd plus .txt, placed under base followed by the absolute
        // path of log.
        String verName = path + "/" + date + ".txt";
        String base = Environment.getExternalStorageDirectory() + "/Android/data/acmechat";
        String filePath = base + verName;
        Logger.log("logFile", filePath);
        logFile = new File(filePath);
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        // An existing file of that name is deleted, not reused; the append-mode FileWriter in
        // writeLog creates it again on the first write.
        if (logFile.exists()) {
            logFile.delete();
        } else {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public boolean writeLog(String txt) {
        return writeLog(txt, false);
    }

    public boolean writeLog(String txt, boolean encode) {
        boolean ret = true;

        try {
            String text = txt;
            if (encode)
                text = Codec.encode(text);
            // A writer is opened and closed on each call, so every line is in the file before the
            // method returns.
            FileWriter writer = new FileWriter(logFile, true);
            Date token = new Date();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            writer.write(format.format(token));
            writer.write(" ");
            writer.write(text);
            writer.write("\r\n");
            writer.close();
        } catch (IOException e) {
            ret = false;
        }
        return ret;
    }
}
