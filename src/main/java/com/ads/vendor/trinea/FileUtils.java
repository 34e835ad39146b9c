/*
 * Checks a path with java.io.File after first turning away a null or empty path, so no File is
 * built for it.
 */
package com.ads.vendor.trinea;

import java.io.File;

public class FileUtils {

    /**
     * @return true when the path names an existing file (not a folder); false for an empty path
     */
    public static boolean isFileExist(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile();
    }
}
