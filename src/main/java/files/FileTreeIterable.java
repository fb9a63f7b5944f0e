/*
 * Walks a directory tree lazily below the folder given to start, which itself is not returned.
 * Plain files wait in a FIFO queue and folders on a stack; each next returns a queued file if
 * there is one, otherwise pops a folder, lists its children into the two collections and returns
 * the folder. iterator always hands back the same single iterator, so start resets it and two
 * loops cannot run side by side.
 */
package files;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

public class FileTreeIterable implements Iterable<File> {
    public ArrayDeque<File> directoryStack = null;
    public ArrayDeque<File> fileQueue = null;
    public final Iterator<File> fileIterator = new Iterator<File>() {
        @Override
        public boolean hasNext() {
            return (fileQueue != null && !fileQueue.isEmpty())
                    || (directoryStack != null && !directoryStack.isEmpty());
        }

        @Override
        public File next() {
            // Files always drain before the next folder is opened. If the root lists a.txt, d1
            // holding b.txt, and d2, the order is a.txt, d2, d1, b.txt, because d2 was pushed
            // last.
            if (fileQueue != null && !fileQueue.isEmpty()) {
                return fileQueue.pollFirst();
            } else if (directoryStack != null && !directoryStack.isEmpty()) {
                File cur = directoryStack.pop();
                addChildren(cur);
                return cur;
            }
            // Returns null instead of throwing once both collections are empty.
            return null;
        }
    };

    public FileTreeIterable start(File file) {
        if (directoryStack != null && !directoryStack.isEmpty()) {
            directoryStack.clear();
        }
        if (fileQueue != null && !fileQueue.isEmpty()) {
            fileQueue.clear();
        }
        addChildren(file);

        return this;
    }

    public final void addChildren(File file) {
        // A null, missing or non-directory argument adds nothing, so start on a plain file yields
        // an empty iteration.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        // listFiles gives null when the directory cannot be read; that case is treated like an
        // empty folder.
        File[] children = file.listFiles();
        if (children == null || children.length == 0) {
            return;
        }
        if (this.directoryStack == null) {
            this.directoryStack = new ArrayDeque<>(256);
        }
        if (this.fileQueue == null) {
            this.fileQueue = new ArrayDeque<>(512);
        }

        for (File child : children) {
            if (child.isDirectory()) {
                directoryStack.push(child);
            } else {
                fileQueue.addLast(child);
            }
        }
    }

    @NonNull
    @Override
    public Iterator<File> iterator() {
        return fileIterator;
    }
}
