/*
 * Saves a subclass instance to a file with Java serialization and reads it back, so the data lasts
 * between sessions. The file defaults to the class's simple name inside the app's files directory,
 * unless a name or directory is given. Loading reads a whole stored instance and hands it to the
 * subclass's copy method, which must accept null when no file exists or reading fails. Load and
 * save are synchronized on the instance, and the no-argument forms use the context from
 * GlobalData.
 */
package com.brilanex.app_sdk.data;

import android.content.Context;

import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

/**
 * An extendable object that holds data on storage, stays persistent between sessions.
 * extend this class to be able to save and fetch data from the app's files directory.
 */
public abstract class PersistentObject<T> implements Serializable {

    public String TAG = this.getClass().getSimpleName();
    private String mName;
    private String mDir;
    private long mSavedTimestamp;

    public PersistentObject() {
        this (null, null);
    }

    public PersistentObject(String pName) {
        this(pName, null);
    }

    public PersistentObject(String name, String path) {
        mName = name;
        mDir = path;
    }

    public abstract void copy(T object);

    /**
     * Returns whether the file still exists after the delete attempt, so true means the file is
     * still there. An exception from the delete is printed, and the existence check still runs.
     */
    public boolean deleteFile(Context ctx) {
        boolean res = true;
        File f = getFile(ctx);
        try {
            if(f.exists()) {
                f.delete();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        res = f.exists();

        return res;
    }

    public File getDir(Context ctx) {
        return new File(getFileDir(ctx));
    }

    public File getFile() {
        return getFile(GlobalData.getInstance().getContext());
    }

    /**
     * The path is the directory from getFileDir, then the platform separator, then getFileName.
     * For example, with no name or directory set, a subclass named Foo maps to Foo inside the
     * app's files directory.
     */
    public File getFile(Context ctx) {
        return new File(getFileDir(ctx) + File.separator + getFileName());
    }

    public String getFileDir(Context ctx) {
        return mDir == null ? ctx.getFilesDir().toString() : mDir;
    }

    public String getFileName() {
        return mName == null ? getClass().getSimpleName() : mName;
    }

    public long getSavedTimestamp() {return mSavedTimestamp;}

    public synchronized void load() {
        load(GlobalData.getInstance().getContext());
    }

    /**
     * A missing file, a failed read or a cast failure leaves t null, so copy(null) is called and
     * the subclass chooses its empty state.
     */
    public synchronized void load(Context ctx) {
        PersistentObject t = null;
        ObjectInputStream ois = null;
        FileInputStream fileObjStream = null;
        try {
            File file = getFile(ctx);
            if (file.exists()) {
                fileObjStream = new FileInputStream(file);
                ois = new ObjectInputStream(fileObjStream);
                t = (PersistentObject)ois.readObject();
            }
        } catch(Exception e) {
            Log.e(TAG, "Error loading PersistentObject<T>", e);
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the file stream under it. The file stream
            // is closed on its own only when the object stream was never created.
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    // ignore close failure
                }
            } else if (fileObjStream != null) {
                try {
                    fileObjStream.close();
                } catch (Exception e) {
                    // ignore close failure
                }
            }
        }

        // The timestamp comes back from the stored object before copy runs, because copy is
        // abstract and has no access to this private field.
        if (t != null) {
            mSavedTimestamp = t.mSavedTimestamp;
        }
        this.copy((T)t);
    }

    public synchronized boolean save() {
        return save(GlobalData.getInstance().getContext());
    }

    public void setFileDir(String dir) {
        mDir = dir;
    }

    /**
     * Starts a new thread that runs SaveTask with this object, and returns without waiting for it.
     */
    public synchronized void saveInBackground() {
        Thread t = new Thread(new SaveTask(this));
        t.start();
    }

    /**
     * Writes the whole object, including subclass fields, so those fields must be serializable. On
     * any exception the result stays false and the timestamp is not changed.
     */
    public synchronized boolean save(Context ctx) {
        ObjectOutputStream oos = null;
        FileOutputStream fileObjStream = null;
        boolean result = false;
        try {
            File file = getFile(ctx);
            if (file.exists()) {
                file.delete();
            }

            fileObjStream = new FileOutputStream(file);
            oos = new ObjectOutputStream(fileObjStream);
            oos.writeObject(this);
            oos.flush();
            oos.close();
            result = true;

            // The timestamp is set only after the stream has been written and closed without
            // error.
            mSavedTimestamp = Calendar.getInstance().getTimeInMillis();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }

        return result;
    }
}
