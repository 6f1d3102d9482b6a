// Stand-in for the Hiido statistics SDK's com.yy.hiidostatis.api.DefaultStatisLogWriter: appends the
// recorder's lines to a text file (append = false empties the file first). A line that cannot be
// written is dropped.
package com.yy.hiidostatis.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class DefaultStatisLogWriter {
    private final File file;
    private boolean append;

    public DefaultStatisLogWriter(String filePath, boolean append) {
        this.file = new File(filePath);
        this.append = append;
    }

    public synchronized void write(String line) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            out.write(line);
            out.write('\n');
            append = true;
        } catch (IOException e) {
            // statistics never break the app
        }
    }
}
