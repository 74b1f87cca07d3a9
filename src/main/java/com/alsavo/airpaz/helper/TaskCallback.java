package com.alsavo.airpaz.helper;

/**
 * Under BackgroundTask, performWork runs on a worker thread and the rest on the UI thread.
 */
public interface TaskCallback
{
    //interim progress updates
    void onProgress(int percentDone);
    //perform any operations that need to be performed after
    //task has run here using the provided result
    void onResult(Integer result);
    //the background task
    Integer performWork();
    //any cancellation code in here
    void onCancelled();
}
