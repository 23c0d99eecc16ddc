/*
 * Static helpers for file work: deleting old files by name pattern, copying through file channels,
 * moving with a rename-then-copy fallback, reading whole files or assets into bytes or text,
 * writing text, and splitting off extensions. Each method stands alone except moveFile, which
 * falls back to copyFile. Failure handling differs by method: copyFile, moveFile and saveTextFile
 * return false, while read, readFromAssets and readText let the IOException reach the caller.
 */
package com.brilanex.app_sdk.utils;

import android.content.Context;

import com.brilanex.app_sdk.loggers.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Date;

public class FileTools {

    private static final String TAG = "FileTools";

    /**
     * An entry is handled only if it is older than the cutoff and its whole name matches regex
     * (String.matches needs a full match, not a substring). Matching files are deleted and
     * matching directories are searched again with the same arguments, so a file is deleted only
     * if it and every directory above it up to dirPath passed both tests. Directories themselves
     * are never deleted.
     */
    public static void deleteFilesOlderThanNdays(int days, String dirPath, String regex) {
        File dir = new File(dirPath);

        // 86400000 ms is one day, and the long literal makes the product long so large day counts
        // do not overflow int; days = 7 gives a cutoff 604,800,000 ms before now.
        long cutoff = System.currentTimeMillis() - days * 86400000L;
        Date date = new Date(cutoff);
        Log.d(TAG, "Deleting files in directory: " + dirPath + ", older then " +
                date.toString() + ", answering regexp \"" + regex + "\"");
        if (!dir.exists()) {
            Log.w(TAG, "Files were not deleted, directory " + dirPath +
                    " does'nt exist!");
            return;
        }
        for (File file : dir.listFiles()) {
            final long lastModified = file.lastModified();
            if (lastModified < cutoff) {
                if (file.getName().matches(regex)) {
                    if (file.isFile()) {
                        Date date2 = new Date(file.lastModified());
                        Log.d(TAG, "Deleting file " + file.getName() + ", last modified at:" +
                                date2.toString());
                        file.delete();
                    } else {
                        deleteFilesOlderThanNdays(days, file.getAbsolutePath(), regex);
                    }
                }
            }
        }
    }


    /**
     * Creates missing parent directories and the target, then transfers the source's full size
     * starting at offset 0, replacing what the target held. Any exception gives false; otherwise
     * the result is whether the target exists afterwards.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(destFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            Log.e(TAG, "copyFile failed");
            return false;
        } finally {
            // Each channel is closed in its own try, so a failure closing the input still lets the
            // output close; if opening failed, the channel is null and the resulting exception is
            // swallowed here.
            try {
                inputChannel.close();
            } catch (Exception ignored) {
            }
            try {
                outputChannel.close();
            } catch (Exception ignored) {
            }
        }
        return destFile.exists();
    }

    /**
     * Only a dot after the last '/' or '\' counts: "a/b.tar.gz" gives "gz", while "dir.v2/file",
     * "file" and "file." all give "".
     */
    public static String getExtension(String uri) {
        int dot = uri.lastIndexOf('.');
        int sep = Math.max(uri.lastIndexOf('/'), uri.lastIndexOf('\\'));
        return dot > sep ? uri.substring(dot + 1) : "";
    }

    /**
     * Returns false without touching anything if the target already exists. When rename fails, the
     * file is copied and the source is then deleted; success needs both steps, so a failed delete
     * leaves both copies and returns false.
     */
    public static boolean moveFile(File sourceFile, File newFile) {
        boolean success = false;
        if (!newFile.exists()) {
            success = sourceFile.renameTo(newFile);
            if (!success) {
                success = copyFile(sourceFile, newFile);
                if (success)
                    success = success & sourceFile.delete();
            }
        }
        return success;
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks; both streams are closed in the finally
     * block, and an IOException from opening or reading reaches the caller.
     */
    public static byte[] read(File file) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream fileInputStream = null;

        try {
            byte[] buffer = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            fileInputStream = new FileInputStream(file);
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, byteRead);
            }
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(filename)));

        String mLine;
        StringBuilder builder = new StringBuilder(1024);
        while ((mLine = reader.readLine()) != null) {
            builder.append(mLine);
            builder.append("\n");
        }
        reader.close();
        // Drops the newline appended after the last line, so the result does not end with one. An
        // empty asset gives "".
        return builder.substring(0, Math.max(0, builder.length() - 1));
    }

    /**
     * Line terminators are dropped and nothing is put back between lines, so a file holding "a\nb"
     * gives "ab".
     */
    public static String readText(File inputFile) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(inputFile));
        String line;
        StringBuilder buffer = new StringBuilder();
        while ((line = in.readLine()) != null) buffer.append(line);
        in.close();
        return buffer.toString();
    }

    /**
     * Opens with append false, so existing content is replaced. An IOException is printed and
     * gives false.
     */
    public static boolean saveTextFile(File file, String data) {
        boolean result = false;
        FileWriter writer;
        try {
            writer = new FileWriter(file, false);
            writer.write(data);
            writer.flush();
            writer.close();
            result = file.exists();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cuts at the last '.' anywhere in the string, separators included, so "a.b/c" gives "a"; null
     * gives "" and a string with no dot comes back unchanged.
     */
    public static String stripExtension(String str) {
        if (str == null) return "";

        int pos = str.lastIndexOf(".");
        if (pos == -1) return str;

        return str.substring(0, pos);
    }
}
