package com.fenbelia;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Saves a remote file under an "EAP" folder on external storage.
 */
public class DownloadHandler {

    public void downloadFile(Context context, final String fileUrl,final String fileName) {
        // Runs on its own thread, so the method returns at once and the caller gets no result or
        // error.
        new Thread()
        {
            public void run() {
                try {
                    /**
                     * Create a new file for downloading
                     */
                    File folder = new File(Environment.getExternalStorageDirectory(), "EAP/");
                    if (!folder.exists()) {
                        // mkdir creates only this one level and its result is not checked.
                        folder.mkdir();
                    }
                    File fileDest = new File(folder, fileName);

                    /**
                     * Creates one URL object for the file
                     */
                    URL u = new URL(fileUrl);

                    /**
                     * Downloads the file into the EAP folder on external storage
                     */
                    URLConnection urlConnect = u.openConnection();
                    InputStream inputStream = urlConnect.getInputStream();
                    // 23 * 1024 = 23552 bytes, used both for the stream buffer and for each read.
                    int byteSize = 23 * 1024;

                    BufferedInputStream bufferedIS = new BufferedInputStream(inputStream,
                            byteSize);
                    FileOutputStream fileOutputStream = new FileOutputStream(fileDest);
                    byte [] buffer = new byte[byteSize];
                    // Starts with end = 0, so the first write puts nothing; the loop stops when
                    // read returns -1 at end of stream.
                    for (int end = 0; end!=-1; ) {
                        fileOutputStream.write(buffer,0,end);
                        end = bufferedIS.read(buffer,0,byteSize);
                    }
                    fileOutputStream.close();
                    bufferedIS.close();
                } catch (Exception e) {
                    // Any failure is logged, and the file is removed so that no partly written or
                    // earlier file passes for this download.
                    Log.d("DownloadHandler.download", "Error: "+e.toString(),e);
                    new File(new File(Environment.getExternalStorageDirectory(), "EAP/"), fileName).delete();
                }
            }
        }.start();
    }
}
