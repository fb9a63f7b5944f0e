// Stand-in for the casting SDK's CPU file filter (com.hpplay.common.utils.CpuFileFilter): accepts the per-core entries cpu0, cpu1... of a sysfs folder.
package com.hpplay.common.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuFileFilter implements FileFilter {
    private static final Pattern CORE = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CORE.matcher(file.getName()).matches();
    }
}
