package com.alsavo.airpaz.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

//Wrapper for our background task
public class TaskFragment extends Fragment
{
    TaskCallback       callback;    //object that will receive callbacks
    private BackgroundTask task;    //background task
    boolean            running;     //running state

    public void setCallback(TaskCallback callback)
    {
        this.callback = callback;
    }

    public boolean isRunning()
    {
        // False until startTask has been called at least once.
        return task==null ? false : running;
    }

    /**
     * The cancelled task shares this fragment, so it may still call onCancelled on the current
     * callback.
     */
    public void startTask()
    {
        //cancel the current task if there
        if (task!=null) task.cancel(true);
        task = new BackgroundTask(this);
        task.execute();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (callback == null)               //don't override a callback set with setCallback()
            callback = (TaskCallback)activity;  //assume that the activity implements TaskCallback
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);  //allows the object to survive orientation changes
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callback = null;  //no callbacks while detached
    }
}
