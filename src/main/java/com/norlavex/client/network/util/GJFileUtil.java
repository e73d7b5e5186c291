package com.norlavex.client.network.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GJFileUtil {

    /**
     * Makes sure the file exists, creating its folders as needed. False if it cannot be created.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            GJLog.e("GJFileUtil", "createFile " + path, e);
            return false;
        }
    }

    /**
     * Copies fromPath to toPath, creating the target's folders. An existing target is replaced
     * only when overwrite is true. Returns true when the copy is complete.
     */
    public static boolean copyFiles(String fromPath, String toPath, boolean overwrite) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.isFile() || (to.exists() && !overwrite)) {
            return false;
        }
        if (!createFile(toPath)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            GJLog.e("GJFileUtil", "copyFiles " + fromPath + " -> " + toPath, e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                GJLog.e("GJFileUtil", "close", e);
            }
        }
    }
}
