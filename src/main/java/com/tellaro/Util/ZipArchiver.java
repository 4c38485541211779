/*
 * Packs the given files into one ZIP at outputPath, storing each under its name after the last '/'
 * and copying contents through a 2048-byte buffer. The file at outputPath is created or truncated
 * when compress starts.
 */
package com.tellaro.Util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Compresses a list of files into a single ZIP archive.
 */
public class ZipArchiver {

    private String [] files;
    private String outputPath;

    public ZipArchiver(String [] files, String outputPath) {
        this.files = files;
        this.outputPath = outputPath;
    }

    /**
     * Any exception is printed and rethrown, so the caller does not go on with a missing or
     * partial archive.
     */
    public void compress() throws IOException {
        try  {
            BufferedInputStream bufferedInput = null;
            // One buffer is reused for every input file.
            byte data[] = new byte[2048];

            FileOutputStream destination = new FileOutputStream(outputPath);
            ZipOutputStream compressed = new ZipOutputStream(new BufferedOutputStream(destination));

            for (int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);

                bufferedInput = new BufferedInputStream(new FileInputStream(files[i]), 2048);

                // A path without '/' is used whole, since lastIndexOf returns -1. Two inputs with
                // the same final name make putNextEntry throw ZipException for a duplicate entry.
                ZipEntry entry = new ZipEntry(files[i].substring(
                        files[i].lastIndexOf("/") + 1));
                compressed.putNextEntry(entry);
                int count;
                // read returns up to 2048 bytes and -1 at end of file, so only count bytes are
                // written each time.
                while ((count = bufferedInput.read(data, 0, 2048)) != -1) {
                    compressed.write(data, 0, count);
                }
                bufferedInput.close();
            }
            // Closing finishes the last entry and writes the ZIP directory; the archive is
            // incomplete until then.
            compressed.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the caught Exception still fits throws IOException, because the try block
            // can throw only IOException and unchecked exceptions.
            throw e;
        }
    }
}
