/*
 * Keeps a single shared list of activities so that all of them can be finished at once. Callers
 * must add and remove each activity themselves, because nothing here tracks lifecycles.
 */
package com.sellario.easyliao.utils

import android.app.Activity

object ActivityManageUtil {

    var mActivityList = ArrayList<Activity>()

    /**
     * 添加Activity
     */
    fun addActivity(activity: Activity?) {
        // Adding the same instance twice is ignored, so each activity appears once.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity!!)
        }
    }

    /***
     * 删除Activity
     */
    fun removeActivity(activity: Activity?) {
        mActivityList.remove(activity)
    }


    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Finishing does not remove entries; they stay listed until removeActivity is called for
        // them.
        for (activity in mActivityList) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

}
