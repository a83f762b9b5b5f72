/*
 * Runs an AsyncTask with typed varargs, letting implementations choose execution.
 */
package com.bravolix.zxing;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T,?,?> task, T... args);

}
