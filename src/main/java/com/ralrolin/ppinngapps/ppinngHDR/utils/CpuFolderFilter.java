package com.ralrolin.ppinngapps.ppinngHDR.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the sysfs entries of single cores: "cpu" followed by digits only, e.g. cpu0 but not
 * cpufreq.
 */
public class CpuFolderFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.getName().matches("cpu[0-9]+");
    }
}
