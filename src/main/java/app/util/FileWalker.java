/*
 * Walks a directory tree lazily using three deques. Each next() returns a queued file if there is
 * one; otherwise it lists one pending directory, moves it to openedDirs and returns a box holding
 * null. Only after that does it return the listed directories, most recent first. iterator() hands
 * out the same cursor every time, so a second loop resumes where the first stopped.
 */
package app.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

import files.NullableBox;

public class FileWalker implements Iterable<NullableBox<File>> {

    public ArrayDeque<File> pendingDirs = new ArrayDeque<>();
    public ArrayDeque<File> openedDirs = new ArrayDeque<>();
    public ArrayDeque<File> pendingFiles = new ArrayDeque<>();

    // 先返回文件，再展开待处理的目录，最后返回已展开的目录本身
    public final Iterator<NullableBox<File>> cursor = new Iterator<NullableBox<File>>() {
        @Override
        public NullableBox<File> next() {
            if (pendingFiles.isEmpty()) {
                if (pendingDirs.isEmpty()) {
                    if (openedDirs.isEmpty()) {
                        // Returns null, not a box, once every deque is empty; hasNext is false at
                        // that point.
                        return null;
                    } else {
                        return new NullableBox<>(openedDirs.pop());
                    }
                } else {
                    File dir = pendingDirs.pop();
                    openedDirs.push(dir);
                    expandDirectory(dir);
                    return new NullableBox<>(null);
                }
            } else {
                return new NullableBox<>(pendingFiles.pollFirst());
            }
        }

        @Override
        public boolean hasNext() {
            return !pendingFiles.isEmpty() || !pendingDirs.isEmpty() || !openedDirs.isEmpty();
        }
    };

    public FileWalker addRoot(File file, boolean defer) {
        if (defer) {
            // A deferred root is listed by a later next() and returned itself at the end;
            // otherwise its children are queued now and the root itself is never returned.
            pendingDirs.push(file);
        } else {
            expandDirectory(file);
        }
        return this;
    }

    public final void expandDirectory(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] children = file.listFiles();
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // push adds to the front, so the last child directory listed is opened first,
                // while files keep their listing order.
                pendingDirs.push(child);
            } else {
                pendingFiles.addLast(child);
            }
        }
    }

    @NonNull
    @Override
    public Iterator<NullableBox<File>> iterator() {
        return cursor;
    }
}
