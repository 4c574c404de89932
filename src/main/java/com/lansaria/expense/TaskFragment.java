/*
 * Runs ViewImages.processImage in an AsyncTask held by a retained fragment, so the work outlives
 * recreation of the page. The attached activity serves as the callback target; it is cleared on
 * detach, and callbacks that fire while none is attached are dropped. The caller sets
 * imagefilename before startTask. A start requested before onAttach is remembered in pendingStart
 * and run when the fragment attaches.
 */
package com.lansaria.expense;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Retained fragment that runs ViewImages.processImage on a captured or picked image in the
 * background and reports back to the page through TaskCallbacks.
 */
public class TaskFragment extends Fragment {

    public interface TaskCallbacks {
        void onPreExecute();

        void onProgressUpdate(int percent);

        void onCancelled();

        void onPostExecute();
    }

    private TaskCallbacks mCallbacks;
    private String imagefilename;
    private String captureLastId;
    // ViewImages calls startTask right after committing the add, before the fragment is attached.
    private boolean pendingStart = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement TaskCallbacks, and startTask further casts it to
        // ViewImages. Any other activity fails with ClassCastException.
        mCallbacks = (TaskCallbacks) context;
        if (pendingStart) {
            pendingStart = false;
            startTask();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, its running task and pendingStart across activity
        // recreation, and onAttach then points mCallbacks at the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public void setImagefilename(String imagefilename) {
        this.imagefilename = imagefilename;
    }

    public void setcaptureLastId(String captureLastId) {
        this.captureLastId = captureLastId;
    }

    public void startTask() {
        if (mCallbacks == null) {
            pendingStart = true;
            return;
        }
        // The task keeps the page it started with for processImage, while the callbacks go to
        // whichever activity is attached when they fire. imagefilename must be set before this
        // call.
        new ImageTask((ViewImages) mCallbacks).execute(imagefilename);
    }

    private class ImageTask extends AsyncTask<String, Integer, Void> {
        private final ViewImages page;

        ImageTask(ViewImages page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                mCallbacks.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(String... files) {
            page.processImage(files[0]);
            // Progress is reported only once, at 100, after processImage returns.
            publishProgress(100);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            if (mCallbacks != null) {
                mCallbacks.onProgressUpdate(percent[0]);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCallbacks != null) {
                mCallbacks.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mCallbacks != null) {
                mCallbacks.onPostExecute();
            }
        }
    }
}
