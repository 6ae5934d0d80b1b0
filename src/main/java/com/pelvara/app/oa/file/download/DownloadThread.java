/*
 * Downloads one byte range of a file over HTTP with OkHttp and writes it at the matching offset of
 * the shared "<name>.tmp" file. run() sends the request with a Range header when a range end is
 * set, retries once without it on 416, and fails on other 4xx/5xx codes. It then opens the temp
 * file, sends 258, including the content length when this thread is a probe, and hands off to
 * transfer(). transfer() reads 1 KiB chunks until paused, interrupted or end of stream, and sends
 * 262 for each chunk. When transfer() ends, the block is recorded as paused (2) or completed (4),
 * and completion also sends 260; errors send 256, 4097 or 261 and record status 5.
 */
package com.pelvara.app.oa.file.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvara.app.oa.file.cache.DownloadDao;
import com.pelvara.lib.sdk.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载工作线程
 */
public class DownloadThread extends Thread {

    private static String TAG = DownloadThread.class.getSimpleName();
    // 文件id
    private String fileId;
    // 文件获取的url
    private String url;
    // 文件保存路径
    private String targetDir;
    // 文件保存名称
    private String fileName;
    // 回调handler
    private Handler handler;
    // 下载上下文
    private Context context;
    // 开始位置
    private long rangeStart = 0;
    // 结束位置
    private long rangeEnd = 0;
    // 下载中止flag
    private volatile boolean paused = true;
    // 已下载量
    private long downloadedBytes = 0;
    /**
     * Slot of this worker in the task's split; DownloadDao records are kept per index.
     */
    private int threadIndex;
    private boolean finished = false;
    private Map<String, String> headers;
    private String key;

    public DownloadThread(String key, String fileId, int threadIndex, String url, String fileName, String targetDir, long rangeStart,
                          long rangeEnd, Handler handler,
                          Map<String, String> headers, Context context) {
        this.key = key;
        this.fileId = fileId;
        this.threadIndex = threadIndex;
        this.url = url;
        this.fileName = fileName;
        this.targetDir = targetDir;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.handler = handler;
        // A null header map is replaced with an empty one so request building needs no null check.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.context = context;
    }

    @Override
    public void run() {
        // request
        Logger.info(TAG + " " + threadIndex, "run start...");
        // The pause flag starts true and is cleared here, so pause() takes effect only once the
        // thread is running.
        paused = false;

        Request.Builder builder = DownloadDao.buildRequestBuilder(headers).url(url);
        // Ranges are inclusive, e.g. start 333 and end 665 send "bytes=333-665"; a range end of 0
        // means fetch the whole file.
        if (rangeEnd > 0) {
            builder.addHeader("range", "bytes=" + rangeStart + "-" + rangeEnd);
        }

        Request request = builder
                .build();
        Call call = DownloadDao.getHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e1) {
            call.cancel();  // 取消请求
            Logger.error(TAG + threadIndex, "run() request Exception! ", e1);
            handler.sendEmptyMessage(256);
            // 5: 下载出错
            DownloadDao.getInstance().updateBlockProgress(this, 5);
            return;
        }

        Logger.info(TAG + " " + threadIndex, "code: " + response.code());
        // 416 means the requested range lies outside the file, so the record for this block is
        // cleared and the whole file is requested instead.
        if (response.code() == 416) {    //416:分段下载请求超出范围
            DownloadDao.getInstance().existsBlock(this);//删除tmp信息
            response.close();
            //取消断点续传，重新下载
            request = DownloadDao.buildRequestBuilder(headers).url(url).build();
            call = DownloadDao.getHttpClient().newCall(request);
            try {
                response = call.execute();
            } catch (IOException e1) {
                call.cancel();  // 取消请求
                Logger.error(TAG + threadIndex, "run() request Exception! ", e1);
                handler.sendEmptyMessage(256);
                DownloadDao.getInstance().updateBlockProgress(this, 5);
                return;
            }
        }

        // Any remaining client or server error fails this block without opening the temp file.
        if (response.code() >= 400) {
            response.close();
            handler.sendEmptyMessage(256);
            DownloadDao.getInstance().updateBlockProgress(this, 5);
            return;
        }

        // Only a 206 response honours the Range header; any other success returns the file from
        // byte 0, so writing must start at offset 0.
        finished = response.code() == 206;
        if (!finished) {
            rangeStart = 0;
        }
        ResponseBody body = response.body();
        // response handle
        InputStream inputStream = body.byteStream();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(targetDir + "/" + fileName + ".tmp", "rw");
        } catch (IOException e) {
            Logger.error(TAG + threadIndex, "run() new File Exception! ", e);
            response.close();
            handler.sendEmptyMessage(4097);
            DownloadDao.getInstance().updateBlockProgress(this, 5);
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 258;
        // A probe thread reports the content length and takes the whole file as its range;
        // contentLength() gives -1 when the server omits it.
        if (rangeEnd == 0) {
            long fileSize = body.contentLength();
            Bundle data = new Bundle();
            data.putLong("_file_size", fileSize);
            msg.setData(data);

            rangeStart = 0;
            rangeEnd = fileSize;
        }
        // Sent before transfer starts, so the task sees the size before the first progress
        // message.
        handler.sendMessage(msg);
        transfer(inputStream, raf);
        Logger.info(TAG + threadIndex, "---->run end");
    }

    private void transfer(InputStream inputStream, RandomAccessFile raf) {
        byte[] buffer = new byte[1024];
        int bytesRead = -1;
        long startTime = System.currentTimeMillis();

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            // Seeks to this range's offset so workers sharing the file do not overwrite each
            // other.
            raf.seek(rangeStart);
            Logger.info("download-thread-" + threadIndex, "read bytes " + rangeStart + "-" + rangeEnd);
            // 1: 下载中
            DownloadDao.getInstance().updateBlockProgress(this, 1);
            // Checked before every read, so pause() or an interrupt stops the loop after at most
            // one more 1 KiB chunk; interrupted() also clears the interrupt flag.
            while (!interrupted() && !paused && (bytesRead = bufferedInputStream.read(buffer, 0, 1024)) > 0) {
                downloadedBytes += bytesRead;
                raf.write(buffer, 0, bytesRead);
                // 耗时至少按1毫秒计，避免除零
                long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                // Average speed in bytes per second since transfer began, e.g. 2048 bytes in 500
                // ms gives 4096.
                int speed = (int) (downloadedBytes * 1000 / elapsed);
                Message msg = handler.obtainMessage();
                msg.arg1 = bytesRead;
                msg.arg2 = speed;
                msg.what = 262;
                // Each chunk posts one message carrying its byte count, which the task adds to its
                // total progress.
                handler.sendMessage(msg);
            }

            Logger.info("download-thread-" + threadIndex, !interrupted() + " %d " + (!paused), bytesRead);
            // The byte count is stored before the status so a later resume can start after what
            // was written.
            DownloadDao.getInstance().updateDownloadedBytes(this);
            // A range start–end spans end − start + 1 bytes, so a fully read range passes this
            // check; a short stream counts as paused and is resumed later.
            if (paused || downloadedBytes < (rangeEnd - rangeStart)) {
                // 2: 已暂停
                DownloadDao.getInstance().updateBlockProgress(this, 2);
                Logger.info("download-thread-" + threadIndex, "download paused! ");
            } else {
                Logger.info("download-thread-" + threadIndex, "download finished with " + rangeStart + "-" + rangeEnd + " progress " + downloadedBytes);
                // 4: 已完成
                DownloadDao.getInstance().updateBlockProgress(this, 4);
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.clear();
                data.putInt("thread_index", getThreadIndex());
                msg.setData(data);
                msg.what = 260;
                handler.sendMessage(msg);
                raf.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "Fail with stream ", e);
            // Read or write errors are reported as 261, which fails the task but keeps the temp
            // file.
            handler.sendEmptyMessage(261);
            DownloadDao.getInstance().updateBlockProgress(this, 5);
        } finally {
            // Streams and the file are closed on every path that reaches transfer, including after
            // a pause or error.
            try {
                bufferedInputStream.close();
                inputStream.close();
                raf.close();
            } catch (IOException e) {
                Logger.error(TAG, "error close stream", e);
            }
        }
    }

    /**
     * Only sets the volatile flag; the loop in transfer notices it on its next check.
     */
    public void pause() {
        paused = true;
    }

    public String getFileId() {
        return fileId;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public int getThreadIndex() {
        return threadIndex;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return new File(targetDir, fileName).getAbsolutePath();
    }

    /**
     * Difference between the end and start offsets, one less than the number of bytes in the
     * inclusive range.
     */
    public long getRemaining() {
        return rangeEnd - rangeStart;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getKey() {
        return key;
    }
}
