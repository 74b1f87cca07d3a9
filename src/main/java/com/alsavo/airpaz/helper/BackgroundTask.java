/*
 * Runs a TaskFragment's callback work on an AsyncTask thread and routes progress, result and
 * cancellation back to it. Each AsyncTask hook delegates to a helper that reads owner.callback at
 * call time, so calls made while the fragment has no callback are dropped. The owner's running
 * flag is set when the work starts and cleared when the result is delivered.
 */
package com.alsavo.airpaz.helper;

import android.os.AsyncTask;

/**
 * Runs the work of the owning TaskFragment's callback off the UI thread
 * and reports progress, result and cancellation back to it.
 */
class BackgroundTask extends AsyncTask<Void, Integer, Integer>
{
    final TaskFragment owner;

    BackgroundTask(TaskFragment owner)
    {
        this.owner = owner;
    }

    protected Integer runInBackground(Void... params)
    {
        owner.running = true;
        if (owner.callback!=null) return owner.callback.performWork();
        // With no callback there is no work to run, so -1 is returned as the result.
        return -1;
    }

    protected void finishTask(Integer result)
    {
        owner.running = false;
        if (owner.callback!=null) owner.callback.onResult(result);
    }

    protected void reportProgress(Integer... progress)
    {
        // Only the first value of each progress batch is forwarded.
        if (owner.callback!=null) owner.callback.onProgress(progress[0]);
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return runInBackground(params);
    }

    @Override
    protected void onCancelled()
    {
        if (owner.callback!=null) owner.callback.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        finishTask(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        reportProgress(progress);
    }
}
