// Stand-in for the Qupai SDK's ProjectUtil: reads and writes project.json.
package com.duanqu.qupai.project;

import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProjectUtil {

    /**
     * Returns null when the file is missing or does not hold a project.
     */
    public static Project readProject(File file, JSONSupport json) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return json.readValue(in, Project.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static void writeProject(Project project, File file, JSONSupport json) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            json.writeValue(out, project);
        }
    }
}
