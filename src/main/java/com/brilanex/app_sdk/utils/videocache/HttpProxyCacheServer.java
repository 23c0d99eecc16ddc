/*
 * Lazily creates one process-wide instance over a video-cache folder in the app cache. Each URL
 * maps to a file name; a hit returns a file URI, and a miss starts a background download and
 * returns the URL unchanged.
 */
package com.brilanex.app_sdk.utils.videocache;

import android.net.Uri;

import com.brilanex.app_sdk.data.GlobalData;

import network.NetworkClient;

import java.io.File;

/**
 * Keeps media the content plays in the app's cache: a URL already downloaded is answered with its
 * cached file, any other starts its download and is played from the network meanwhile.
 */
public final class HttpProxyCacheServer {
    private static HttpProxyCacheServer instance;
    private final File folder;

    private HttpProxyCacheServer(File folder) {
        this.folder = folder;
    }

    public static synchronized HttpProxyCacheServer getInstance() {
        if (instance == null) {
            // Needs GlobalData to have been created first, as Brilanex.init does, because the
            // folder lies under its context's cache directory.
            File folder = new File(GlobalData.getInstance().getContext().getCacheDir(), "video-cache");
            folder.mkdirs();
            instance = new HttpProxyCacheServer(folder);
        }
        return instance;
    }

    public String getProxyUrl(String url) {
        // The name is the URL's hash in hex; for example, a hash of 255 gives ff. A null url
        // throws here.
        File cached = new File(folder, Integer.toHexString(url.hashCode()));
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        new Thread(() -> {
            // Downloading to a .part file and renaming only on success means the cached name never
            // points at a half-written file.
            File partial = new File(folder, cached.getName() + ".part");
            // If the download fails, nothing is renamed, so a later call for the same URL starts
            // again.
            if (NetworkClient.download(partial, url)) {
                partial.renameTo(cached);
            }
        }).start();
        return url;
    }
}
