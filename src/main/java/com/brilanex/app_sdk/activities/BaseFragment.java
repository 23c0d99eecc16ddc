/*
 * Base fragment that tracks whether it has been destroyed and forwards window, UI-thread and
 * finish calls to its hosting activity. Those calls go through getNonNullActivity, so they throw
 * NullPointerException once the fragment is detached.
 */
package com.brilanex.app_sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.brilanex.app_sdk.utils.MiscFunc;

import java.util.Objects;

public abstract class BaseFragment extends Fragment {
	private boolean mIsDestroyed = false;
	@SuppressWarnings("unused")
	private boolean mIsForeground = false;

	public final String TAG = BaseFragment.this.getClass().getSimpleName();
	ViewGroup mRootView;

	/**
	 * Returns the hosting activity itself, or null while the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}


	public boolean isFinishing() {
		return getActivity()==null || getActivity().isFinishing();
	}

	public void beepAndVibrate() {
		MiscFunc.beepAndVibrate(getContext());
	}

	public void hideKeyboard() {
		//NOP by default
	}

	public Activity getNonNullActivity() {
		Activity activity = getActivity();
		Objects.requireNonNull(activity);
		return activity;
	}

	public void finish() {
		getNonNullActivity().finish();
	}

	/**
	 * Unlike isFinishing, this also counts an activity that is already destroyed.
	 */
	public boolean isDead() {
		final Activity activity = this.getActivity();
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	public boolean isDestroyed() {
		return mIsDestroyed;
	}


	/**
	 * Resetting the flag makes a fragment re-created after onDestroy report alive again. It
	 * returns no view, and mRootView is not assigned in this class, so getRootView and
	 * findViewById need a subclass to set it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mIsDestroyed = false;
		return null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
	}

	public AppActivity getAppActivity() {
		return (AppActivity) getNonNullActivity();
	}

	public Window getWindow() {
		return getNonNullActivity().getWindow();
	}

	public ViewGroup getRootView() {
		return mRootView;
	}

	public <T extends View> T findViewById(int viewId) {
		return getRootView().findViewById(viewId);
	}

	public final void runOnUiThread(Runnable command) {
		getNonNullActivity().runOnUiThread(command);
	}

}
