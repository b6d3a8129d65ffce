/*
 * Limits how many ImageGetterTasks run at once. Requests go to the end of a list, and
 * tryToDownload starts the oldest one when fewer than MAX_REQUESTS are running. Each task calls
 * onTaskDone when it finishes or is cancelled, which frees its slot and starts the next request.
 * Failed tasks come back in through requestImage with a higher retry count.
 */
package com.brareno.android.tournament.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ImageDownloadQueue {

    private BitmapLruCache memoryCache;
    private int currentRequests = 0;
    private static final int MIN_REQUESTS = 2;

    LinkedList<QueueElement> downloadQueue = new LinkedList<ImageDownloadQueue.QueueElement>();
    private final int MAX_REQUESTS;

    /**
     * One more than the processor count, with a floor of 2: four processors give 5.
     */
    public static int getMaximumRequests() {
        int concurrentThreads = Runtime.getRuntime().availableProcessors() + 1;
        return concurrentThreads<MIN_REQUESTS ? MIN_REQUESTS : concurrentThreads;
    }

    private class QueueElement{
        public QueueElement(String filename, WeakReference<ImageView> weakReference, int retries) {
            this.filename = filename;
            this.weakReference = weakReference;
            this.retries = retries;
        }
        String filename;
        WeakReference<ImageView> weakReference;
        int retries;
    }

    public ImageDownloadQueue(final BitmapLruCache memoryCache) {
        this.MAX_REQUESTS = getMaximumRequests();
        this.memoryCache = memoryCache;
    }

    public void setCache(final BitmapLruCache cache) {
        this.memoryCache = cache;
    }

    public void requestImage(final String filename, final WeakReference<ImageView> weakReference) {
        requestImage(filename, weakReference, 0);
    }

    public void requestImage(final String filename, final WeakReference<ImageView> weakReference, int retries) {
        downloadQueue.add(new QueueElement(filename, weakReference, retries));
        tryToDownload();
    }

    /**
     * Starts at most one task per call. Each request and each finish makes one call, so running
     * tasks climb to the cap, and after that one waiting request starts per finished task.
     */
    private void tryToDownload() {
        if (!downloadQueue.isEmpty() && currentRequests<MAX_REQUESTS) {
            QueueElement element = downloadQueue.removeFirst();
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
            // executor is named to let several run together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadElement(element);
            } else {
                downloadElementFallback(element);
            }
            currentRequests ++;
        }
    }

    private void downloadElementFallback(QueueElement element) {
        ImageGetterTask task = new ImageGetterTask(element.weakReference, this, memoryCache, true);
        task.setRetries(element.retries);
        task.execute(element.filename);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadElement(final QueueElement element) {
        ImageGetterTask task = new ImageGetterTask(element.weakReference, this, memoryCache, true);
        task.setRetries(element.retries);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, element.filename);
    }

    /**
     * Must run exactly once per started task, or the running count drifts and slots are lost or
     * overfilled.
     */
    public void onTaskDone() {
        currentRequests --;
        tryToDownload();
    }
}
