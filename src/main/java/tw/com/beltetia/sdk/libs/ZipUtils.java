/*
 * Extracts a zip archive into a folder and logs a folder tree. UnZipFolder streams each entry to
 * disk after checking that its resolved path lies inside the output folder. It creates folders for
 * directory entries and parent folders for file entries. traverseFolder2 walks a path recursively
 * and only logs folder and file names; it writes nothing.
 */
package tw.com.beltetia.sdk.libs;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    // ZIP解壓縮
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            // Canonical path plus a trailing separator, so a sibling folder such as /out2 cannot
            // pass the prefix test for /out.
            String outPath = new File(outPathString).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                // An entry such as "../x" resolves outside the folder and throws an IOException,
                // which stops extraction and leaves earlier entries already written.
                szName = zipEntry.getName();
                // keep each entry inside the output folder
                if (!new File(outPathString, szName).getCanonicalPath().startsWith(outPath))
                    throw new IOException("Zip entry outside of " + outPathString + ": " + szName);
                // Directory entry names end in a separator, which is cut off before the folder and
                // any missing parents are made, so "res/" becomes "res".
                if (zipEntry.isDirectory()) {
                    // strip the trailing separator from the directory name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    Log.i("outPathStringlocation", outPathString);
                    Log.i("location", outPathString + File.separator + szName);
                    folder.mkdirs();
                }
                else {
                    File file = new File(outPathString + File.separator + szName);
                    file.getParentFile().mkdirs();
                    // createNewFile keeps an existing file, and opening the stream then truncates
                    // it, so an entry overwrites any earlier file of the same name.
                    file.createNewFile();
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry in chunks of up to 1024 bytes.
                        byte[] buffer = new byte[1024];
                        // read (len) bytes into buffer
                        while ((len = inZip.read(buffer)) != -1) {
                            // write (len) byte from buffer at the position 0
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        // Closes each file even if a read or write fails; the outer finally closes
                        // the archive.
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    //尋找資料夾及檔案
    public void traverseFolder2(String path) throws IOException {
        // 尋找當前目錄下的資料夾及檔案
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles gives null when the path is not a readable directory, so a plain file is
            // reported here the same way as an empty folder.
            if (files == null || files.length == 0) {
                Log.e("traverseFolder2", "資料匣是空的!");
                return;
            }
            else {
                Log.e("ZipUtils traverseFolder2", "files.length:" + files.length);
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        Log.e("traverseFolder2", "資料匣:" + file2.getAbsolutePath());
                        // Recurses depth-first, so a folder's contents are logged before the next
                        // item at its own level.
                        traverseFolder2(file2.getAbsolutePath());
                    }
                    else {
                        Log.e("traverseFolder2", "file2.Name:" + file2.getName());
                        Log.e("traverseFolder2", "檔案:" + file2.getAbsolutePath());
                    }
                }
            }
        }
        else {
            Log.e("traverseFolder2", "檔案不存在!");
        }
    }
}
