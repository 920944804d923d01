/*
 * Tracks the app's activities through lifecycle callbacks. A process-wide singleton counts
 * activities that are started but not yet stopped, and remembers which one is resumed. Each
 * resumed activity registers the shared HomeMenuBtnListener for close-system-dialog broadcasts.
 * After a stop, a delayed task unregisters it from that activity. register must be called with the
 * Application before the count means anything.
 */
package com.hd.wallpaper.backgrounds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.torvetec.module.framework.base.BaseActivityLifecycleCallbacks;
import com.torvetec.module.framework.task.TaskExecutor;

/**
 * Activity管理器
 * 
 */
public class ActivityTracker extends BaseActivityLifecycleCallbacks
{
	private static volatile ActivityTracker sIns;
	/**
	 * This is -1 until register runs, so isAnyActivityStarted reports false before tracking
	 * begins; register resets it to 0.
	 */
	private int mActivityCount = -1;

	/**
	 * One receiver instance is shared by every activity: it is registered on each resume and
	 * unregistered per activity after that activity stops.
	 */
	private HomeMenuBtnListener mHomeBtnListener = new HomeMenuBtnListener();
	private IntentFilter mHomeMenuKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private Activity mResumedActivity;

	private ActivityTracker()
	{
	}

	public static ActivityTracker getInstance()
	{
		if (sIns == null)
		{
			synchronized (ActivityTracker.class)
			{
				if (sIns == null)
				{
					sIns = new ActivityTracker();
				}
			}
		}
		return sIns;
	}

	public void register(Application app)
	{
		app.registerActivityLifecycleCallbacks(this);
		this.mActivityCount = 0;
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		super.onActivityStarted(activity);
		// Starts and stops keep the count equal to the activities currently started, e.g. A
		// started (1), B started (2), A stopped (1).
		mActivityCount++;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		super.onActivityResumed(activity);
		mResumedActivity = activity;
		mHomeBtnListener.setCurrentActivity(activity);
		try
		{
			// A failed registration is only printed, so it does not interrupt the resume.
			activity.registerReceiver(mHomeBtnListener, mHomeMenuKeyFilter);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		super.onActivityPaused(activity);
		// The field is cleared only when the paused activity is the one recorded, so a reference
		// to an activity that already resumed after it is kept.
		if (mResumedActivity == activity)
		{
			mResumedActivity = null;
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		super.onActivityStopped(activity);
		// The count drops right away, while the receiver is only unregistered in the delayed task
		// below.
		mActivityCount--;

		/**
		 * app切回到前台时 onActivityResumed()的调用优先级可能大于onActivityStopped, 需采用延迟线程来进行操作
		 */
		TaskExecutor.getInstance().postDelayed(() -> {
			// Runs 1 s later on the stopped activity, unless it was resumed again meanwhile (its new
			// registration stays). Unregistering an already unregistered receiver throws
			// IllegalArgumentException, which is ignored.
			if (activity != mResumedActivity)
			{
				unregisterReceiver(activity);
			}

		}, 1000L);
	}

	private void unregisterReceiver(Activity activity) {
		try
		{
			activity.unregisterReceiver(mHomeBtnListener);
		} catch (IllegalArgumentException e)
		{
			// 多次注销
		}
	}


	public int getActivityCount()
	{
		return mActivityCount;
	}

	public boolean isAnyActivityStarted()
	{
		return getActivityCount() > 0;
	}
}
