/*
 * Tracks one image download. Other threads can block in waitAndGet until done() is called.
 * Callbacks registered through addPostExecute run once when it completes and receive this object,
 * so they can read the bitmap, which stays null when the download failed.
 */
package com.fenlevex.android.server;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenlevex.android.view.LanguageDialog;

import java.util.LinkedList;
import java.util.List;

public class Downloader {

  private static final String TAG = "Downloader";
  public boolean putInMemory = true;

  public boolean putInMemory() {
    return putInMemory;
  }

  private volatile boolean done;
  private final String url;
  private Bitmap bmp;
  /**
   * done() runs these callbacks in the order they were added. ImageDownloadService adds to this
   * list while holding this object's monitor.
   */
  private final List<LanguageDialog.Function<Downloader>> onDone = new LinkedList<LanguageDialog.Function<Downloader>>();
  public Downloader(String url, boolean putInMemory) {
    this.url = url;
    this.putInMemory = putInMemory;
  }
  public synchronized Bitmap waitAndGet() {
    try {
      while (!done) {
        // Woken by notifyAll in done(). The loop checks the flag again after a spurious wakeup.
        wait();
      }
      return getBitmap();
    } catch (InterruptedException e) {
      Log.i(TAG, e.toString());
      //Really shouldn't happen
      throw new RuntimeException(e);
    }
  }
  public synchronized boolean isDone() {
    return done;
  }
  synchronized void done() {
    done = true;
    notifyAll();
    try {
      // Runs while holding this monitor, so a callback registered under the same lock is either in
      // the list already or sees isDone as true. If one callback throws, the remaining ones are
      // skipped and the error is only logged.
      for (LanguageDialog.Function<Downloader> r : onDone) {
        r.run(this);
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed onDone", e);
    }
  }
  public String getUrl() {
    return url;
  }
  void setBitmap(Bitmap bmp) {
    this.bmp = bmp;
  }

  public void addPostExecute(LanguageDialog.Function<Downloader> onDone) {
    if (onDone != null) {
      this.onDone.add(onDone);
    }
  }
  public Bitmap getBitmap() {
    return bmp;
  }
}
