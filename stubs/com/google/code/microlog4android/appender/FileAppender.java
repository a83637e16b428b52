// Stand-in for microlog4android's FileAppender: writes each message as a line to its file. A
// relative file name is placed on the external storage root, as the library does.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileAppender {
    private String fileName = "microlog.txt";
    private boolean append;
    private Writer writer;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public synchronized void open() throws IOException {
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(Environment.getExternalStorageDirectory(), fileName);
        }
        writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
    }

    public synchronized void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    public synchronized void doLog(Level level, Object message) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(level + " " + message + "\r\n");
            writer.flush();
        } catch (IOException e) {
            // a failed write loses this line only
        }
    }
}
