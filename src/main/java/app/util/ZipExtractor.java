/*
 * Extracts a zip archive into a target directory, streaming entries in archive order. Directory
 * entries become folders; file entries become files whose bytes are copied in 1 KB chunks. Missing
 * parent folders are created on demand and existing files are overwritten. Each output stream is
 * closed after its entry, and the archive stream in the outer finally. Any IOException, including
 * one for a missing archive, propagates to the caller.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**解压zip文件
     * @param zipFile 要解压的文件
     * @param unZipfileName 解压完成的文件存放路径
     */
    public static void unzip(String zipFile,String unZipfileName) throws IOException {
        FileOutputStream fileOut;
        File file;
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";

        try {
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(unZipfileName + File.separator + szName);
                folder.mkdirs();
            } else {
                Log.e("ZIP", unZipfileName + File.separator + szName);
                file = new File(unZipfileName + File.separator + szName);
                if (!file.exists()){
                    Log.e("ZIP", "Create the file:" + unZipfileName + File.separator + szName);
                    // Parents are created here too, because a file entry may come before its
                    // directory entry or have none at all.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
                //获取文件的输出流
                fileOut = new FileOutputStream(file);
                try {
                // read returns -1 at the end of the current entry, not the whole archive, so this
                // loop copies one entry and the outer loop moves on.
                int len;
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    fileOut.write(buffer, 0, len);
                    fileOut.flush();
                }
                } finally {
                fileOut.close();
                }

            }
        }
        } finally {
        inZip.close();
        }
    }

}
