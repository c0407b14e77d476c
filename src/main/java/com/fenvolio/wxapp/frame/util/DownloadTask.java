/*
 * AsyncTask that downloads one URL into a local file, reports whole-number percentages and hands
 * the final path to a BaseHttpTask listener. onPreExecute raises the downloading flag.
 * doInBackground chooses the target file by pathMode, reuses or replaces any existing copy, and
 * streams the body in 512-byte chunks. onProgressUpdate forwards percentages, and onPostExecute
 * clears the flag and reports either the path or a failure. cancel() may be called from another
 * thread; it shares the volatile cancelled flag and filePath with the background loop.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Set true in onPreExecute and false in onPostExecute, so it reads true for the whole run.
     */
    public boolean downloading = false;
    private Context context;
    private BaseHttpTask listener;
    /**
     * 1 saves under the image path, 2 the file path, 3 the voice path with a name prefix; any
     * other value, including the 0 left by the two-argument constructor, uses the cache path.
     */
    public int pathMode=0;
    /**
     * Written by cancel() on the caller's thread and read by the background loop after each chunk,
     * hence volatile.
     */
    private volatile boolean cancelled = false;
    /**
     * Read only in mode 3; a null prefix is treated as empty.
     */
    private String fileNamePrefix;

    public DownloadTask(Context context, int pathMode,  BaseHttpTask listener) {
        this.context = context;
        this.listener = listener;
        this.pathMode = pathMode;
    }
    public DownloadTask(Context context,int pathMode, String fileNamePrefix, BaseHttpTask listener) {
        this.context = context;
        this.listener = listener;
        this.pathMode = pathMode;
        this.fileNamePrefix = fileNamePrefix;
    }
    public DownloadTask(Context context, BaseHttpTask listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        downloading = true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null) {
            // The total is always 100 because progress is already a percentage.
            listener.onProgress(100L, progress[0], true);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Requesting identity encoding keeps the body uncompressed, so the Content-Length
            // below counts the same bytes that are written to disk.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // This is -1 when the server sends no length; the value drives both the reuse check
            // and the percentage math.
            int totalSize = connection.getContentLength();
            input = connection.getInputStream();

            File file = null;
            // 按pathMode选择保存路径
            switch (pathMode){
                case 1:
                    file = new File(FileUtil.getImagePath(urls[0]));
                    break;
                case 2:
                    file = new File(FileUtil.getFilePath(urls[0], context));
                    break;
                case 3:
                    String voicePath = FileUtil.getVoicePath(urls[0], context);
                    String prefix = fileNamePrefix==null?"":fileNamePrefix;
                    // Example: voice path /a/b/v.amr with prefix x_ gives fileName v.amr and final
                    // path /a/b/x_v.amr.
                    String fileName =  voicePath.substring(voicePath.lastIndexOf("/")+1);
                    String prefixedPath =voicePath.replace(fileName,prefix+fileName);
                    file = new File(prefixedPath);
                    break;
                default:
                    file = new File(FileUtil.getCachePath(urls[0], context));
                    break;
            }

            // Recorded before any bytes are written, so cancel() can delete the partial file while
            // the download is running.
            filePath = file.getAbsolutePath();

            Logger.logNetResult("DownTask : " + url + " " + file.getAbsolutePath() );
            // An existing file whose size equals Content-Length is returned without downloading;
            // any other existing file is deleted and fetched again.
            if(file.exists()){
                if(FileUtil.getFileSize(file) == totalSize){
                    return file.getAbsolutePath();
                }else{
                    FileUtil.deleteFile(file.getAbsolutePath());
                }
            }
            output = new FileOutputStream(file);

            byte data[] = new byte[512];
            int downloadSize = 0;
            int count = 0;
            int progress = 0;
            while ((count = input.read(data)) != -1) {
                downloadSize += count;
                // Example: 2560 of 10240 bytes gives 0.25 × 100 = 25; progress is published only
                // when this whole number changes.
                int newProgress = (int) (((float) downloadSize / totalSize) * 100);
                if(progress != newProgress){
                    progress = newProgress;
                    publishProgress(progress);
                }
                if(count <= 0){
                    break;
                }
                output.write(data, 0, count);
                // Checked after each chunk is written; the partial file is deleted and null is
                // returned, so the listener gets onResult(null, null).
                if(cancelled){
                    output.close();
                    input.close();
                    FileUtil.deleteFile(file.getAbsolutePath());
                    return null;
                }
            }

            output.close();
            input.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Repeats the closes for early returns and exceptions, and releases the connection on
            // every path.
            FileUtil.closeQuietly(output);
            FileUtil.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        downloading = false;
        if (listener != null) {
            // Null covers both a failed download and a cancelled one.
            if (result == null) {
                listener.onResult(null, null);
            } else {
                listener.onMessage(result);
            }
        }
    }

    /**
     * This is a separate no-argument method, not AsyncTask.cancel(boolean). The task keeps running
     * until the loop sees the flag, and the file is deleted right away if its path is already
     * known.
     */
    public void cancel(){
        cancelled = true;
        if(filePath != null){
            FileUtil.deleteFile(filePath);
        }
    }

    /**
     * Written on the background thread and read by cancel(), hence volatile.
     */
    volatile String filePath;
}
