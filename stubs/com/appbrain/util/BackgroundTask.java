// Stand-in for AppBrain's BackgroundTask: doInBackground runs on the BackgroundExecutor, and its result is
// handed to onPostExecute on the main thread.
package com.appbrain.util;

public abstract class BackgroundTask {

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    public final void execute(Void... params) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
