/*
 * Lists the class names held in the app's extra dex files and, optionally, which of them the app's
 * class loader has already loaded. getSourcePaths builds the path list from the APK plus numbered
 * zip files under code_cache/secondary-dexes, counting them through the "dex.number" preference.
 * getExternalDexClasses opens each path after the APK and collects its entries, and
 * getLoadedExternalDexClasses filters those through ClassLoader.findLoadedClass called by
 * reflection.
 */
package com.brilanex.app_sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MultiDexUtils {

    private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator +
            "secondary-dexes";

    private static final String PREFS_FILE = "multidex.version";
    private static final String KEY_DEX_NUMBER = "dex.number";
    private static final String EXTRACTED_NAME_EXT = ".classes";
    private static final String EXTRACTED_SUFFIX = ".zip";

    /**
     * Returns null when the path list holds only the APK. For other paths, ".zip" archives go
     * through DexFile.loadDex with the optimized output placed next to them as path + ".tmp", and
     * other files are opened directly; a failed load is rethrown as an IOException naming the
     * path.
     */
    public List<String> getExternalDexClasses(Context context) throws PackageManager.NameNotFoundException, IOException {
        List<String> mPaths = getSourcePaths(context);
        if (mPaths.size() <= 1) {
            return null;
        }
        // first element in this list is APK itself, we remove it
        mPaths.remove(0);
        List<String> classes = new ArrayList<String>();

        for (String path : mPaths) {
            try {
                DexFile dex;
                if (path.endsWith(EXTRACTED_SUFFIX)) {
                    dex = DexFile.loadDex(path, path + ".tmp", 0);
                } else {
                    dex = new DexFile(path);
                }

                for (Enumeration<String> classNames = dex.entries(); classNames.hasMoreElements(); ) {
                    String className = classNames.nextElement();
                    classes.add(className);
                }
                dex.close();
            } catch (IOException e) {
                throw new IOException("Error at loading dex file '" + path + "'");
            }
        }
        return classes;
    }

    private SharedPreferences getMultiDexPreferences(Context context) {
        // MODE_MULTI_PROCESS makes the stored count be re-read from disk, so a value written by
        // another process is picked up.
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns null both when there are no extra dex classes and when any step throws, so callers
     * cannot tell the two cases apart; otherwise the list may be empty if nothing was loaded yet.
     */
    public List<String> getLoadedExternalDexClasses(Context context) {
        try {
            List<String> externalDexClasses = getExternalDexClasses(context);
            if (externalDexClasses != null && !externalDexClasses.isEmpty()) {
                List<String> loadedDexClasses = new ArrayList<String>();
                Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[]{String.class});
                findLoadedClass.setAccessible(true);
                ClassLoader classLoader = context.getClassLoader();
                for (String className : externalDexClasses) {
                    if (findLoadedClass.invoke(classLoader, new Object[]{className}) != null) {
                        // Turns a class name into an entry path: the "." regex is escaped to match
                        // literal dots, and "$" is a regex end anchor, so ".class" is appended at
                        // the end, giving "com.a.B" as "com/a/B.class".
                        loadedDexClasses.add(className.replaceAll("\\.", "/")
                                .replaceAll("$", ".class"));
                    }
                }
                return loadedDexClasses;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;

    }

    /**
     * The first entry is always the APK path. With the default count of 1 the loop does not run;
     * with an APK named base.apk and a count of 3 it adds base.apk.classes2.zip and
     * base.apk.classes3.zip. If any expected file is missing an IOException is thrown, so a
     * partial list is never returned.
     */
    public List<String> getSourcePaths(Context context) throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        File sourceApk = new File(appInfo.sourceDir);
        File dexDir = new File(appInfo.dataDir, SECONDARY_FOLDER_NAME);

        List<String> sourcePaths = new ArrayList<String>();
        sourcePaths.add(appInfo.sourceDir); //add the default apk path

        final String extractedFilePrefix = sourceApk.getName() + EXTRACTED_NAME_EXT;

        //the prefs contains the number of secondary dex files
        //add the secondary dex files paths from the extracted secondary dex files
        int totalDexNumber = getMultiDexPreferences(context).getInt(KEY_DEX_NUMBER, 1);

        for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
            //for each dex file, ie: test.classes2.zip, test.classes3.zip...
            String fileName = extractedFilePrefix + secondaryNumber + EXTRACTED_SUFFIX;
            File extractedFile = new File(dexDir, fileName);
            if (extractedFile.isFile()) {
                sourcePaths.add(extractedFile.getAbsolutePath());
            } else {
                throw new IOException("Missing extracted secondary dex file '" +
                        extractedFile.getPath() + "'");
            }
        }

        return sourcePaths;
    }
}
