/*
 * Loads bitmaps by URL through two caches, falling back to an HTTP GET when both miss. The first
 * is a size-bounded in-memory LRU keyed by the hex MD5 of the URL, the second a disk LRU under the
 * app cache directory. The public download methods share one Downloader per URL while it is in
 * flight, so repeat requests attach callbacks instead of fetching again. A cache hit completes at
 * once, and a miss goes to fetchAndCache, which fills both caches. setDone signals completion on
 * the main thread and removes the URL from the in-flight map.
 */
package com.fenlevex.android.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.DiskLruCache;
import com.fenlevex.android.Utils;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.view.ImageManager;
import com.fenlevex.android.view.LanguageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

@EBean(scope = EBean.Scope.Singleton)
public class ImageDownloadService {

  private static final String TAG = "ImageDownloadService";

  private static final int APP_VERSION = 1; //Increase this if the image cache becomes stale, that 
                                            //means, when the file on the server behind the cache URL has changed.

  final int maxMemory =
      (int) Runtime.getRuntime().maxMemory();

  /**
   * A tenth of the heap limit, counted in bytes through sizeOf. A 256 MB limit gives about 25.6
   * MB.
   */
  final int inMemoryCacheSize = maxMemory / 10;

  /**
   * 52,428,800 bytes.
   */
  private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50 Mb
  /**
   * Each disk entry holds one value, which is why reads and writes use index 0.
   */
  private static final int VALUE_COUNT = 1;

  /**
   * Maps each URL to its in-flight Downloader. It is guarded by this service's monitor.
   */
  private final HashMap<String, Downloader> currentDownloads = new HashMap<String, Downloader>();

  private final LruCache<String, Bitmap> lruMemCache = new LruCache<String, Bitmap>(inMemoryCacheSize) {
    // A bitmap is weighed as rowBytes times height. A 100x100 ARGB_8888 bitmap has 400 row bytes
    // and counts 40,000 toward the limit.
    @Override
    protected int sizeOf(String key, Bitmap value) {
      // The cache size will be measured in bytes rather than number of items.
      return value.getRowBytes() * value.getHeight();
    }
  };

  /**
   * Null when the context has no cache dir. Every disk path checks for this and then works from
   * memory and the network only.
   */
  private final DiskLruCache diskCache;
  private final MessageDigest md5;

  @Bean
  FenlevexAnalytics analytics;

  /**
   * Created during construction, so it posts to the looper of the thread that built the service.
   */
  private final Handler handler = new Handler();

  @Bean
  ApacheHttpClient httpClient;

  ImageDownloadService(Context context) {
    try {
      md5 = MessageDigest.getInstance("MD5");
      File diskCacheDir = getDiskCacheDir(context, "question_cache");
      if (diskCacheDir != null) {
        diskCache =
            DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
      } else {
        diskCache = null;
      }
    } catch (IOException e) {
      // If the disk cache cannot be opened, construction fails instead of going on without it.
      throw new RuntimeException("Could not initiate DownloadService", e);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("MessageDigest broken. No MD5");
    }
  }

  public static File getDiskCacheDir(Context context, String uniqueName) {

    // Always use the internal cache dir.
    File cachePath = context.getCacheDir();
    Log.d(TAG, "Cache path: " + cachePath);
    // A null cache dir yields null, which the constructor treats as having no disk cache.
    return cachePath == null ? null : new File(cachePath, uniqueName);
  }

  @Background
  void fetchAndCache(String key, Downloader dl) {
    OutputStream cacheStream = null;
    try {

      DiskLruCache.Editor edit = null;

      if (diskCache != null) {
        // After this, no other thread can edit this.
        // This is good, since it means we only have to flush and commit once,
        // at the very end.
        edit = diskCache.edit(key);
      }
      try {
        //Otherwise, fetch and cache

        byte[] image = getImage(dl.getUrl());
        // Decoded before anything is cached, so bytes that cannot be decoded never reach either
        // cache.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
          throw new IOException("Could not decode image");
        }
        if (dl.putInMemory()) {
          synchronized (lruMemCache) {
            lruMemCache.put(key, bitmap);
          }
        }

        // The raw downloaded bytes are stored, not a re-encoded bitmap, so a later disk hit
        // decodes the same data.
        if (edit != null) {
          cacheStream = edit.newOutputStream(0);
          cacheStream.write(image);
          cacheStream.flush();
          edit.commit();
          diskCache.flush();
        }
        // Set only on success. After any IOException the bitmap stays null and callbacks see null.
        dl.setBitmap(bitmap);
      } finally {
        // Runs even when the download or the decode throws, so a failed fetch leaves no partial
        // disk entry.
        if (edit != null) {
          // Abort committing unless we've already committed before.
          edit.abortUnlessCommitted();
        }
      }
    } catch (IOException e) {
      Log.i(TAG, "Failed to download url: " + dl.getUrl());
    } finally {
      IOUtils.closeQuietly(cacheStream);
      // Always reached, so waiters and callbacks are released even after a failure.
      setDone(dl);
    }
  }

  private byte[] getImage(String imageUrl) throws IOException {
    InputStream urlStream = null;
    HttpEntity entity = null;
    // A placeholder, so the debug log in finally has a status line to print even when execute
    // throws before a real response exists.
    HttpResponse response = new BasicHttpResponse(new BasicStatusLine(
        HttpVersion.HTTP_1_1, 418, //Yes, Im a teapot
        "Failed request"));
    try {
      HttpGet request = new HttpGet(imageUrl);
      response = httpClient.execute(request);
      entity = response.getEntity();
      urlStream = entity.getContent();

      return IOUtils.toByteArray(urlStream);
    } finally {
      if (Utils.isDebugEnabled()) {
        StatusLine status = response.getStatusLine();
        Log.d(TAG, "GET request for \"" + imageUrl + "\" resulted in " + status.getStatusCode()
            + " (" + status.getReasonPhrase() + ")");
      }
      if (entity != null) {
        // Reads out the rest of the entity so the HTTP client can release the connection.
        entity.consumeContent();
      }
      IOUtils.closeQuietly(urlStream);
    }
  }

  /**
   * Synchronized on the service, the same monitor that guards currentDownloads.
   */
  private synchronized String getKey(String url) {
    // A MessageDigest is not thread safe, so we synchronize.
    md5.reset();
    try {

      // Signum 1 keeps the number positive. Leading zero digits are dropped, so a key can be
      // shorter than 32 hex characters: a digest starting with 0x0f gives a key starting with f.
      String key = new BigInteger(1, md5.digest(url.getBytes("UTF-8"))).toString(16);
      return key;
    } catch (UnsupportedEncodingException e) {
      // If we are really running UTF8, this cannot happen, if not, I
      // guess we cannot recover since our cache costs will be high.
      throw new RuntimeException("Broken JVM. No UTF-8");
    }
  }

  private void download(Downloader dl) {

    String url = dl.getUrl();
    String key = getKey(url);

    // A hit completes the Downloader immediately. Only a miss starts fetchAndCache.
    Bitmap bmp = getCachedImage(key, dl.putInMemory());
    if (bmp != null) {
      dl.setBitmap(bmp);
      setDone(dl);
    } else {
      fetchAndCache(key, dl);
    }
  }

  /**
   * Checks presence without loading or promoting the image. A disk entry that cannot be read
   * counts as absent.
   */
  public boolean contains(String key) {
    if (lruMemCache.get(key) != null) {
      return true;
    } else if (diskCache != null) {
      DiskLruCache.Snapshot snapshot = null;
      try {
        snapshot = diskCache.get(key);
        return snapshot != null;
      } catch (IOException ex) {
        return false;
      } finally {
        IOUtils.closeQuietly(snapshot);
      }
    }
    return false;
  }

  /**
   * Looks in memory first, then on disk. A disk hit is decoded and copied into memory when
   * putInMemory is set and no entry appeared in the meantime. Returns null on a miss, or when the
   * disk data fails to read or decode.
   */
  public Bitmap getCachedImage(String key, boolean putInMemory) {
    Bitmap bmp;
    synchronized (lruMemCache) {
      bmp = lruMemCache.get(key);
    }
    if (bmp == null) {
      if (diskCache != null) {
        DiskLruCache.Snapshot snapshot = null;
        InputStream imageStream = null;
        //Look for it on disk
        try {
          snapshot = diskCache.get(key);
          if (snapshot != null) {

            //Disk Cache Hit
            imageStream = new BufferedInputStream(snapshot.getInputStream(0));
            bmp = BitmapFactory.decodeStream(imageStream);
            if (bmp == null) {
              throw new IOException("Could not decode image");
            }

            synchronized (lruMemCache) {
              if (lruMemCache.get(key) == null && putInMemory) {
                lruMemCache.put(key, bmp);
              }
            }

            return bmp;
          }
        } catch (IOException ex) {
          Log.e(TAG, "Could not get image " + key, ex);
        } finally {
          IOUtils.closeQuietly(imageStream);
          IOUtils.closeQuietly(snapshot);
        }
      }
      //Well, disk cache miss.
    } else {
      //Memory Cache Hit
      return bmp;
    }

    return null;
  }

  /**
   * Synchronized so the lookup and insert in currentDownloads happen together. A second request
   * for a URL already in flight gets the same Downloader and has its callback queued, and that
   * request's putInMemory flag has no effect.
   */
  public synchronized Downloader download(String url, LanguageDialog.Function<Downloader> onDone,
      boolean putInMemory) {
    Downloader prioObj = currentDownloads.get(url);
    if (prioObj == null) {
      prioObj = new Downloader(url, putInMemory);
      // A null URL gives a finished Downloader with a null bitmap that is never stored in the map.
      if (url == null) {
        //This allows the method to work without checking the incoming url for null
        setDone(prioObj); //sets bmp null
      } else {
        currentDownloads.put(url, prioObj);
        // On a cache hit, this completes the download and removes the entry from the map before
        // returning.
        download(prioObj);
      }
    }

    if (onDone != null) {
      // Locks the Downloader, the same monitor done() holds, so the callback is never missed: it
      // either runs here or is queued before done() iterates.
      synchronized (prioObj) {
        if (prioObj.isDone()) {
          onDone.run(prioObj);
        } else {
          prioObj.addPostExecute(onDone);
        }
      }
    }
    return prioObj;
  }

  public Downloader download(String url) {
    return download(url, null, true);
  }

  public void setCachedImage(String imageUrl, ImageView imageView) {
    // Uses scale 1 with memory caching on.
    setCachedImage(imageUrl, imageView, 1);
  }

  public void setCachedImage(String imageUrl, final ImageView imageView, final float scale, boolean putInMemoryCache) {
    download(imageUrl, new LanguageDialog.Function<Downloader>() {
      @Override
      public void run(Downloader dl) {
        putBitmapInView(dl.getBitmap(), imageView, scale);
      }
    }, putInMemoryCache);
  }
  
  public void setCachedImage(String imageUrl, final ImageView imageView, final float scale) {
    download(imageUrl, new LanguageDialog.Function<Downloader>() {
      @Override
      public void run(Downloader dl) {
        putBitmapInView(dl.getBitmap(), imageView, scale);
      }
    }, true);
  }

  /**
   * A null bitmap, from a failed download or a null URL, leaves the view unchanged.
   */
  private void putBitmapInView(Bitmap bitmap, ImageView imageView, float scale) {
    if (bitmap != null) {
      bitmap = ImageManager.scaleBitmap(bitmap, scale);
      imageView.setImageBitmap(bitmap);
    }
  }

  void setDone(final Downloader dl) {
    // Completion runs on the main thread, directly if already there and otherwise posted, so
    // callbacks may touch views.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      dl.done();
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            dl.done();
          } catch (RuntimeException e) {
            analytics.trackException(e);
            Log.e(TAG, "A runtime exception was thrown while setting done", e);
          }
        }
      });
    }
    synchronized (this) {
      // The entry is removed right away, even when done() was only posted. A missing entry is
      // reported to analytics. Null URLs were never stored, so they are skipped.
      if (dl.getUrl() != null && currentDownloads.remove(dl.getUrl()) == null) {
        Throwable t = new Throwable("currentDownloads sync problem");
        analytics.trackException(t);
      }
    }
  }

  public void clearCache() {
    // Clears the memory cache only. The disk cache keeps its entries.
    lruMemCache.evictAll();
  }
}
