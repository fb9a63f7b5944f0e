/*
 * Unpacks a downloaded icon archive into a fresh "icons" folder in the external cache and returns
 * its files sorted by name. The constructor picks the asset key. loadIcons clears the folder,
 * reads the expected MD5 from RemoteAssetCache, checks the stored archive against it, then calls
 * unzip. Each checked failure returns an empty list instead of throwing.
 */
package app.bootstrap;

import android.content.Context;

import com.ixrorel.basic.utils.MD5;

import app.bean.FileItem;
import app.bean.PackageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IconPackLoader {
    public String folderName;

    public IconPackLoader(int type) {
        // Type 0 selects the task icon pack; any other value, including negatives, selects the
        // product pack.
        if (type == 0) {
            folderName = TASK_ICON_DIR;
        } else {
            folderName = PRODUCT_ICON_DIR;
        }
    }

    public List<FileItem> loadIcons(Context context) {
        File dirFile = new File(context.getExternalCacheDir(), "icons");

        // 如果存在旧的文件，进行删除
        if (dirFile.exists()) {
            // A plain file at this path is deleted; listFiles on it then returns null and the loop
            // below is skipped.
            if (!dirFile.isDirectory()) {
                if (!dirFile.delete()) {
                    return new ArrayList<>();
                }
            }
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    // File.delete fails on a non-empty subdirectory, which makes the method return
                    // an empty list.
                    if (!file.delete()) {
                        return new ArrayList<>();
                    }
                }
            }
        }
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                return new ArrayList<>();
            }
        }
        RemoteAssetCache remoteAssetCache = new RemoteAssetCache();

        // 资源包信息未取得
        PackageBean packageBean = remoteAssetCache.getAsset(folderName);
        if (packageBean == null) {
            return new ArrayList<>();
        }

        // 未下载到资源文件或文件MD5 不对应
        File assetFile = remoteAssetCache.getAssetFile(context, folderName);
        if (assetFile == null) {
            return new ArrayList<>();
        }
        String fileMD5 = MD5.file(assetFile.getPath());
        if (fileMD5 == null || !fileMD5.equals(packageBean.getMd5())) {
            return new ArrayList<>();
        }

        // 解压文件
        try {
            unzip(assetFile, dirFile);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        // 图标排序
        List<FileItem> itemList = new ArrayList<>();
        for (File file : dirFile.listFiles()) {
            itemList.add(new FileItem(file));
        }
        // String.compareTo orders by UTF-16 code unit and is case-sensitive, so "B.png" sorts
        // before "a.png".
        Collections.sort(itemList, IconPackLoader::compareIcons);
        return itemList;
    }

    private static int compareIcons(FileItem o1, FileItem o2) {
        return o1.getName().compareTo(o2.getName());
    }

    // 解压文件
    public final void unzip(File input, File destinationDirectory) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(input));
        try {
        ZipEntry zipEntry;
        byte[] buffer = new byte[1024];
        // 循环读取ZIP入口
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            // MACOS 文件直接忽略
            if (fileName.contains("__MACOSX")) {
                continue;
            }
            if (!zipEntry.isDirectory()) {
                File outFile = new File(destinationDirectory, fileName);
                // 跳过会解压到目标目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(destinationDirectory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // createNewFile returns false when the name already exists, so a later duplicate
                // entry is skipped and the first copy kept.
                if (!outFile.createNewFile()) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(outFile);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            zipInputStream.close();
        }
    }

    public static final String PRODUCT_ICON_DIR = "promise_product_icon";
    public static final String TASK_ICON_DIR = "promise_task_icon";
}
