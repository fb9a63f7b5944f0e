/*
 * Wraps a File and derives names from it; every accessor dereferences file, so it must be
 * non-null.
 */
package app.bean;

import java.io.File;

public class FileItem {
    public File file;

    public FileItem(File file) {
        this.file = file;
    }

    public String getNameWithoutExtension() {
        String initialName = file.getName();
        int dotIndex = initialName.lastIndexOf(".");
        // 没有扩展名时返回原文件名
        if (dotIndex < 0) {
            return initialName;
        }
        // Cuts at the last dot only, so "a.tar.gz" gives "a.tar" and ".hidden" gives an empty
        // name.
        return initialName.substring(0, dotIndex);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }
}
