/*
 * Keeps the recent scans as a single list with the newest scan first, and saves it to a file
 * through PersistentObject. The single instance is created on first use and loads its saved state
 * at once. That load runs copy, which is what creates the list, so the list is null until loading
 * has finished. Changes to the list are in memory only, except in clear and replace, which save.
 */
package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * main class that handles all recent scans objects
 */
public class RecentScansContainer extends PersistentObject<RecentScansContainer> {

    // local scan object class
    public static class RecentScansAppPlugMarker extends AppPlugMarker implements Serializable {

        public AppPlugMarker UpdatedMarker;

        public RecentScansAppPlugMarker(AppPlugMarker other) { copy(other); }
    }

    private LinkedList<RecentScansAppPlugMarker> mList;

    /**
     * Index of the last viewed entry. It is reset to 0 on add and clear, and whenever it falls
     * outside the list.
     */
    private int mLastViewed = 0;


    private static RecentScansContainer mInstance = null;
    /**
     * This value is fixed so that saved files can still be read as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -8660598418200674683L;

    private RecentScansContainer () {

    }

    /**
     * This check is not synchronized. The first call creates the instance and loads it from disk
     * on the calling thread.
     */
    public static RecentScansContainer getInstance() {
        if (mInstance == null) {
            mInstance = new RecentScansContainer();
            mInstance.init();
        }

        return mInstance;
    }

    private void init() {
        mInstance.load();
    }

    /**
     * An equal entry is removed first, so a repeated scan moves to the front and is not listed
     * twice. This method does not save.
     */
    public synchronized void add(RecentScansAppPlugMarker item) {
        remove(item);
        mList.addFirst(item);
        mLastViewed = 0;
    }

    public synchronized void clear() {
        mList.clear();
        mLastViewed = 0;
        save();
    }

    @Override
    public synchronized void copy(RecentScansContainer object) {
        if (object == null) {
            mList = new LinkedList<RecentScansAppPlugMarker>();
            mLastViewed = 0;
        }
        else {
            // The loaded object's list is taken over by reference, not copied.
            mList = object.mList;
            mLastViewed = object.mLastViewed;
        }
    }

    public synchronized RecentScansAppPlugMarker get(int position) {
        return mList.get(position);
    }

    public synchronized  RecentScansAppPlugMarker getByID(String id) {
        RecentScansAppPlugMarker res = null;
        for (RecentScansAppPlugMarker item : mList) {
            // The argument is the receiver of equalsIgnoreCase, so a null id throws, while entries
            // whose ID is null are skipped.
            if (id.equalsIgnoreCase(item.AppPlugMarkerID)) {
                res = item;
                break;
            }
        }

        return res;
    }

    public synchronized RecentScansAppPlugMarker getByMarkerID(String markerId) {
        RecentScansAppPlugMarker res = null;
        for (RecentScansAppPlugMarker item : mList) {
            if (markerId.equalsIgnoreCase(item.MarkerID)) {
                res = item;
                break;
            }
        }

        return res;
    }

    public synchronized int getLastViewed() {
        // Clamps an out-of-range index, for example 5 with three entries, to 0 and keeps that
        // value.
        if (mLastViewed >= mList.size()) {
            mLastViewed = 0;
        }

        return mLastViewed;
    }

    public synchronized boolean isEmpty() {
        return mList.size() == 0;
    }

    public synchronized void remove(RecentScansAppPlugMarker item) {
        boolean isFound = false;
        int index = 0;
        int size = mList.size();

        // Only the first entry equal to the item is removed. The loop ends after the removal, so
        // the cached size is never used on the shorter list.
        while (isFound == false && index < size) {
            if (mList.get(index).equals(item)) {
                isFound = true;
                mList.remove(index);
            } else {
                ++index;
            }
        }
    }

    public synchronized void replace(RecentScansAppPlugMarker item) {
        boolean isFound = false;
        int index = 0;
        int size = mList.size();

        // The first equal entry is swapped for the new item at the same index, so the order is
        // kept.
        while (isFound == false && index < size) {
            if (mList.get(index).equals(item)) {
                isFound = true;
                mList.remove(index);
                mList.add(index, item);
            } else {
                ++index;
            }
        }
        // The list is saved even when no entry matched.
        save();
    }

    public synchronized void setLastViewed(int lastViewed) {
        mLastViewed = lastViewed >= mList.size() ? 0 : lastViewed;
    }

    public synchronized int size() { return mList.size(); }


}
