/*
 * Copies one file byte for byte into a target directory, creating the directory when absent, and
 * returns the source file name on success or null on any failure. The name is split into base and
 * extension by the two helpers and joined again, so the copy keeps the source name.
 */
package com.prinetec.androidanimator.storage;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
    public static String copyFile(File file,File targetDir) {
        try {
            if(!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // A name without a dot makes getBaseName throw, and the catch below turns that into a
            // null return.
            String base = getBaseName(file.getName());
            String ext=getExtension(file.getName());
            String targetPath = targetDir.getAbsolutePath()+"/";
            targetPath+=base+"."+ext;
            try (FileInputStream fileInputStream=new FileInputStream(file);
                 FileOutputStream fileOutputStream=new FileOutputStream(targetPath)) {
                byte[] buffer=new byte[1024];
                int len;
                while ((len=fileInputStream.read(buffer))>0){
                    fileOutputStream.write(buffer,0,len);
                }
                fileOutputStream.flush();
            }
        }catch (Exception e){
            Log.i("FILE_UTIL","",e);
            return null;
        }
        return file.getName();
    }

    public static String getExtension(String filePath){
        // Takes the text after the last dot, so "a.tar.gz" gives "gz"; with no dot lastIndexOf
        // gives -1, so the whole name is returned.
        return filePath.substring(filePath.lastIndexOf('.') + 1,filePath.length());
    }
    public static String getBaseName(String filePath){
        return filePath.substring(0, filePath.lastIndexOf('.'));
    }
}
