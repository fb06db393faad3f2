/*
 * Groups null-and-emptiness checks for strings, JSON, lists, references and pairs, plus helpers
 * for the current thread, string resources, service state and the input method service. The valid
 * overloads let callers test a nullable value in one call, treating null, empty and cleared values
 * as invalid. fixInputMethodManagerLeak uses reflection on private fields to clear views held by
 * the input method service when they belong to the given context.
 */
package com.sellario.easyliao.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.util.Pair
import android.view.View
import com.sellario.easyliao.base.MyApplication
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import org.json.JSONArray
import org.json.JSONObject

object JudgeUtil {

    /**
     * 当前是否处于主线程
     */
    fun isInMainThread(): Boolean {
        // Looper.myLooper() is null on a thread without a looper, so such threads report false.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    fun valid(obj: String?) : Boolean {
        return obj != null && obj.isNotEmpty() && "" != obj
    }

    fun valid(obj: JSONObject?) : Boolean {
        return obj != null && obj.length() > 0
    }

    fun valid(obj: JSONArray?) : Boolean {
        return obj != null && obj.length() > 0
    }

    fun valid(obj: ArrayList<*>?) : Boolean {
        return obj != null && obj.size > 0
    }

    fun valid(obj: List<*>?) : Boolean {
        return obj != null && obj.isNotEmpty()
    }

    fun length(obj: List<*>?) : Int {
        // A null list counts as length 0.
        return obj?.size ?: 0
    }

    fun valid(obj: SoftReference<*>?) : Boolean {
        // A reference whose referent has been cleared counts as invalid, the same as a null
        // reference.
        return obj?.get() != null
    }

    fun valid(obj: WeakReference<*>?) : Boolean {
        return obj?.get() != null
    }

    fun valid(obj: Pair<*, *>?) : Boolean {
        // Both components must be non-null, so a Pair with only one of them set is invalid.
        return obj != null && obj.first != null && obj.second != null
    }

    fun getString(resid: Int) : String {
        return MyApplication.app.getString(resid)
    }


    /**
     * 处理InputMethodManager的内存泄漏
     */
    fun fixInputMethodManagerLeak(destContext: Context?) {
        if (destContext == null) return
        val imm = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) ?: return

        // These are private InputMethodManager field names. A missing field throws inside the try,
        // and that name is skipped.
        val fieldNames = arrayOf("mCurRootView", "mServedView", "mNextServedView")

        for (fieldName in fieldNames) {
            try {
                val declaredField: Field = imm.javaClass.getDeclaredField(fieldName)
                if (!declaredField.isAccessible) {
                    declaredField.isAccessible = true
                }
                val obj = declaredField.get(imm)
                if (obj != null && obj is View) {
                    val savedContext = obj.context

                    // 如果当前InputMethodManager 持有的mCurRootView的context等于需要release的context，则需要置空以释放当前mCurRootView
                    if (savedContext != destContext) {
                        // 如果不等于，则不需要处理
                        break
                    }
                    // Setting the field to null removes the service's reference to a view of
                    // destContext.
                    declaredField.set(imm, null)
                }
            } catch (ignore: Throwable) {
            }

        }
    }

    /**
     * 判断服务是否运行
     */
    fun isServiceRunning(context: Context?, className: String): Boolean {
        if (context == null) {
            return false
        }
        val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // At most 80 running services are requested. Each is matched by its component's class
        // name, so className must be the fully qualified name.
        val runningService = myManager.getRunningServices(80)
        if (runningService != null) {
            for (i in runningService.indices) {
                val serviceName = runningService[i].service
                if (serviceName.className.toString() == className) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 设置内容
     */
    fun setContent(desc: String?): String {
        return desc ?: ""
    }
}
