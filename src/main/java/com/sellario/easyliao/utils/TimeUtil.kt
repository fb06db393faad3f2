/*
 * Converts between epoch timestamps, date strings and calendar fields for display, and shifts
 * "now" by a stored server-minus-device offset in seconds. Most formatting methods accept either
 * seconds or milliseconds, because toMillis treats any positive value of at most twelve digits as
 * seconds. Everything then funnels into formatMillis with a SimpleDateFormat pattern. Until
 * setDiff is called the offset is 0, so getCurrentTimeSeconds, formatTimeForMsg and the same-year
 * helpers read plain device time until then. On a ParseException or a non-matching input, the
 * parsing methods return 0 or an empty string instead of throwing.
 */
package com.sellario.easyliao.utils

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import com.sellario.easyliao.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object TimeUtil {

    // 服务器时间 与 设备时间的差值
    private var sDiffServerSecond: Int = 0

    val FORMAT_STYLE_ONE = "yyyy-MM-dd HH:mm"

    val FORMAT_TYPE_DOT = "yyyy.MM.dd"
    val FORMAT_TYPE_DOT_TIME = "yyyy.MM.dd HH:mm:ss"
    val HH_MM_SS = "HH:mm:ss"
    val YYYY_MM_DD_SLASH = "yyyy/MM/dd"

    val INT_1000 = 1000
    val INT_MINUTE = 60
    val INT_ONE_DAY = 60 * 60 * 24
    val INT_ONE_HOUR = 60 * 60
    val INT_255 = 255
    val PREFIX_0 = "0"
    /**
     * Used by formatTimeForMsg as a floor in milliseconds: after toMillis, anything below one
     * million counts as no time.
     */
    val INT_1M = 1000_000

    fun getCurrentTimeSeconds(): Int {
        // Device epoch seconds plus the server offset, truncated to Int, so results must stay
        // below 2^31 seconds.
        return (System.currentTimeMillis() / INT_1000).toInt() + sDiffServerSecond
    }

    fun getCurrentYear(): Int {
        return Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR)
    }

    fun getCurrentMonth(): Int {
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12; getTargetMonth below returns the raw
        // zero-based value.
        return Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1
    }

    fun getCurrentDate(): Int {
        return Calendar.getInstance(Locale.CHINA).get(Calendar.DATE)
    }

    fun setDiff(diffSecond: Int) {
        sDiffServerSecond = diffSecond
    }

    // 不超过 12 位的正数视为秒, 转为毫秒
    fun toMillis(time: Long): Long {
        // For example 1525427520 (ten digits) becomes 1525427520000, while a thirteen-digit
        // millisecond value passes through; zero and negative values come back unchanged.
        return if (time > 0 && time <= 999_999_999_999) time * INT_1000 else time
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun compare(time1: Long, time2: Long): Int {
        // Both sides are normalized first, so a seconds value and a milliseconds value for the
        // same instant compare equal and return 0.
        return toMillis(time1).compareTo(toMillis(time2))
    }

    /**
     * 格式化时间
     *
     * @param time     毫秒
     * @param timeType 时间类型  2017-05-04  18:00 等 [TimeUtil]
     * @return 根据时间类型 格式化后的时间字符串
     */
    fun formatCurrentTime(time: Long, timeType: String): String {
        return formatMillis(toMillis(time), timeType)
    }

    /**
     * Expects milliseconds already, and formats in the device's default time zone and locale;
     * SimpleDateFormat throws IllegalArgumentException for an invalid pattern.
     */
    private fun formatMillis(time: Long, timeType: String): String {
        @SuppressLint("ThreadLocalUsage")
        val dateFormatter = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat(timeType, Locale.getDefault())
            }
        }
        return dateFormatter.get()!!.format(Date(time))
    }

    /**
     * 格式化时间  带 时 分 秒  .
     *
     * @param time 毫秒
     * @return 2018.05.04 17:52:00
     */
    fun formatTimeWithDot(time: Long): String {
        return formatCurrentTime(time, FORMAT_TYPE_DOT_TIME)
    }

    /**
     * 格式化考试时间  yyyy/MM/dd  .
     *
     * @param time 毫秒
     * @return 2018/05/04
     */
    fun formatExamTime(time: Long): String {
        return formatCurrentTime(time, YYYY_MM_DD_SLASH)
    }


    /**
     * Date 转为 long
     */
    fun dateToLong(date: Date): Long {
        return date.time
    }

    /**
     *  秒转为时分秒 23:02:01
     */
    fun formatHourToSecond(time: Long): String {
        // The input is read as a timestamp, so the result is the time of day of that instant in
        // the default zone.
        return formatMillis(toMillis(time), HH_MM_SS)
    }

    /**
     *  打卡创建时间
     *  yyyy-MM-dd
     */
    fun formatAttendanceCreateTime(createTime : Long) : String{
        return formatCurrentTime(createTime, "yyyy-MM-dd")
    }

    /**
     * 用于消息列表显示
     *
     * @param sendTime 毫秒
     * @return String
     */
    fun formatTimeForMsg(sendTime: Long): String {
        val toMillis = toMillis(sendTime)
        // Values under one million milliseconds, including 0, yield a single space.
        if (toMillis < INT_1M) {
            return " "
        }
        val currentTimeMillis = System.currentTimeMillis()
        // Elapsed seconds between device now and the send time adjusted by the offset; with offset
        // 0, a message sent 90 s ago gives 90.
        val elapsedSeconds = currentTimeMillis / INT_1000 - (toMillis / INT_1000 - sDiffServerSecond)
        // Zero or negative elapsed time returns an empty string.
        if (elapsedSeconds < 1) {
            return ""
        }
        if (elapsedSeconds < INT_MINUTE) {
            return elapsedSeconds.toString() + JudgeUtil.getString(R.string.XNW_TimeUtil_3)
        }
        if (elapsedSeconds < INT_ONE_HOUR) {
            // Integer division already floors the value, e.g. 150 s gives 150 / 60 = 2, and round
            // leaves it at 2.
            return Math.round((elapsedSeconds / INT_MINUTE).toFloat()).toString() + JudgeUtil.getString(R.string.XNW_TimeUtil_4)
        }

        val date = Date(toMillis)
        // Server-adjusted now, used only for the calendar-field comparisons below.
        val serverNow = Date(currentTimeMillis + sDiffServerSecond * INT_1000)

        // Local midnight of each day via the Date(year, month, day) constructor, in the default
        // time zone.
        val sendMidnight = dateToLong(Date(date.year, date.month, date.date))
        val todayMidnight = dateToLong(Date(serverNow.year, serverNow.month, serverNow.date))
        // Less than 24 hours old and on the same day of the month: show only HH:mm.
        if (elapsedSeconds < INT_ONE_DAY && date.date == serverNow.date) {
            return formatCurrentTime(toMillis, "HH:mm")
        }
        // Midnights exactly 86,400,000 ms apart mean the previous calendar day, shown as a
        // resource prefix plus HH:mm.
        if (todayMidnight - sendMidnight == (INT_ONE_DAY * INT_1000).toLong()) {
            return JudgeUtil.getString(R.string.XNW_TimeUtil_5) + formatCurrentTime(toMillis, "HH:mm")
        }
        // Same year as server now drops the year; otherwise the full date is shown.
        if (date.year == serverNow.year) {
            return formatCurrentTime(toMillis, "MM-dd HH:mm")
        }

        return formatCurrentTime(toMillis, "yyyy-MM-dd HH:mm")
    }

    /**
     * Returns local midnight of the timestamp's day in milliseconds, so every time within one day
     * maps to the same value.
     */
    fun formatCurrentTimeStamp(sendTime: Long): Long {
        val toMillis = toMillis(sendTime)
        val date = Date(toMillis)
        return dateToLong(Date(date.year, date.month, date.date))
    }

    /**
     * Parses yyyy-MM-dd in the default time zone and returns epoch seconds of that midnight; a
     * ParseException gives 0.
     */
    fun parseStringDate(textTime: String): Long {
        val instance = Calendar.getInstance()
        try {
            instance.time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(textTime)
            return instance.timeInMillis / INT_1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Builds "year.month.day (weekday)" with no zero padding, e.g. month 5 prints as 5.
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so daysOfWeekArray needs seven entries starting with
     * Sunday; a shorter array is caught as IndexOutOfBoundsException and returns "".
     */
    fun parseStringDate(daysOfWeekArray : Array<String>, textTime: String) : String {
        val instance = Calendar.getInstance()
        try {
            instance.time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(textTime)
            val year = instance.get(Calendar.YEAR)
            val month = instance.get(Calendar.MONTH) + 1
            val day = instance.get(Calendar.DATE)
            val weekIndex = instance.get(Calendar.DAY_OF_WEEK) - 1
            val dayOfWeek = daysOfWeekArray[weekIndex]
            return "$year.$month.$day ($dayOfWeek)"

        } catch (e: ParseException) {
            e.printStackTrace()
        }catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return ""
    }


    fun parseStringTime(textTime: String): Long {
        // Whole seconds by truncation; 0 when parsing fails.
        return parseStringMillis(textTime) / INT_1000
    }

    fun parseStringMillis(textTime: String): Long {
        var date: Date
        if (JudgeUtil.valid(textTime)) {
            try {
                var str = ""

                // The pattern is picked by separator: a dash takes precedence, then a dot,
                // otherwise a pattern from resources.
                str = if (textTime.contains("-")) {
                    FORMAT_STYLE_ONE
                } else if (textTime.contains(".")) {
                    FORMAT_TYPE_DOT_TIME
                } else {
                    JudgeUtil.getString(R.string.XNW_TimeUtil_1)
                }
                val dateFormatter = object : ThreadLocal<SimpleDateFormat>() {
                    override fun initialValue(): SimpleDateFormat {
                        return SimpleDateFormat(str, Locale.getDefault())
                    }
                }
                // Parsed in the default zone; a ParseException falls through to return 0, and the
                // !! holds because initialValue never returns null.
                date = dateFormatter.get()!!.parse(textTime)
                return date.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return 0
    }

    fun paseLongTime(time: Long): String{
        return formatCurrentTime(time, FORMAT_STYLE_ONE)
    }

    fun parseMilliSecondsTimeToDay(time: Long) : String{
        return formatCurrentTime(time, "yyyy-MM-dd")
    }

    fun parseLongTime(time: Long): String {
        return formatCurrentTime(time, "yyyy-MM-dd(E)HH:mm")
    }

    fun getTargetYear(time: Long): Int {
        val targetTime = toMillis(time)
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        return instance.get(Calendar.YEAR)
    }

    fun getTargetMonth(time: Long): Int {
        val targetTime = toMillis(time)
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        // Zero-based month (0 to 11); parseServerDate adds 1.
        return instance.get(Calendar.MONTH)
    }

    fun getTargetDay(time: Long): Int {
        val targetTime = toMillis(time)
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        return instance.get(Calendar.DAY_OF_MONTH)
    }

    fun parseServerDate(time: Long): Array<String> {
        // Year, 1-based month and day as strings, each computed by its own Calendar lookup.
        return arrayOf(getTargetYear(time).toString(), (getTargetMonth(time) + 1).toString(), getTargetDay(time).toString())
    }

    /**
     * month is 1-based here; setting day 1 lets getActualMaximum return 28 to 31, e.g. (2024, 2)
     * gives 29.
     */
    fun getLastDay(year: Int, month: Int): Int {
        val instance = Calendar.getInstance(Locale.CHINA)
        instance.set(year, month - 1, 1)
        return instance.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun timeStr(sec: Long): String {
        return TimeUtil.formatCurrentTime(sec, "yyyy-MM-dd HH:mm:ss")
    }

    fun timeFormat(sec: Long): String {
        return formatCurrentTime(sec, "MM-dd HH:mm");
    }

    fun timeFormatForQun(sec: Long): String {
        return formatCurrentTime(sec, "yyyy-MM-dd HH:mm")
    }

    /**
     * Digit runs starting with 1 to 9, so leading zeros are skipped.
     */
    internal val PATTERN = Pattern.compile("([1-9]\\d*)")

    /**
     * Joins every matched number with dashes, e.g. "a12b007c" gives "12-7".
     */
    fun getServerFormatterTime(tx: String): String {
        val matcher = PATTERN.matcher(tx)
        val stringBuilder = StringBuilder()
        while (matcher.find()) {
            stringBuilder.append(matcher.group())
            stringBuilder.append("-")
        }
        // Drops the trailing dash; with no matches the result stays empty.
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
        }
        return stringBuilder.toString()
    }

    /**
     * 格式化日期 xxxx.xx.xx
     *
     * @param seconds 秒
     * @return String
     */
    fun formatDateDot(seconds: Long): String {
        return formatCurrentTime(seconds, FORMAT_TYPE_DOT)
    }

    /**
     * 格式化日期 .返回xx.xx (如果不是同一年 那么返回yyyy.MM.dd
     *
     * @param seconds 秒
     * @return String
     */
    fun formatDateDotExceptYear(seconds: Long): String {
        // If the formatted date starts with the current device-calendar year, the year and its dot
        // are cut, leaving MM.dd; this check uses device time without the server offset.
        var date = formatCurrentTime(seconds, FORMAT_TYPE_DOT)
        if (JudgeUtil.valid(date)) {
            //判断是否是 同一年  同一年 去掉前面的年份
            if (date.startsWith(Calendar.getInstance().get(Calendar.YEAR).toString())) {
                val indexOf = date.indexOf(".")
                if (indexOf != -1) {
                    date = date.substring(indexOf + 1)
                }
            }
        }
        return date
    }

    /**
     * 格式化日期 xxxx-xx-xx
     *
     * @param seconds 秒
     * @return String
     */
    fun formatDate(seconds: Long): String {
        return formatCurrentTime(seconds, "yyyy-MM-dd")
    }

    fun parseToSec(textTime: String): Long {
        return parseStringTime(textTime)
    }

    fun formatServerStrTime(timeStart: String, timeEnd: String): String {
        if (JudgeUtil.valid(timeStart) && JudgeUtil.valid(timeEnd)) {
            // 查到起始时间 的第一个-  如果 储存结束起始 不包含- 那么直接返回 空
            val indexStart = timeStart.indexOf("-")
            val indexEnd = timeEnd.indexOf("-")
            if (indexStart < 0 || indexEnd < 0) {
                return ""
            }
            // 起始 - 后的一个
            try {
                // The offset comes from timeStart's first dash and is applied to timeEnd too, so
                // both need the same prefix length. For example "x-05-04" and "x-06-01" give
                // "05.04-06.01", and a too-short timeEnd throws and returns "".
                val substringStart = indexStart + 1

                val subStart = timeStart.substring(substringStart, timeStart.length)
                val subEnd = timeEnd.substring(substringStart, timeEnd.length)
                val replaceStart = subStart.replace("-".toRegex(), ".")
                val replaceEnd = subEnd.replace("-".toRegex(), ".")

                return "$replaceStart-$replaceEnd"
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
            return ""
        }
        return ""
    }

    /**
     * The year is omitted when the timestamp falls in the same year as server-adjusted now.
     */
    fun formatTimeyMdHm(sendTime: Long): String {
        val toMillis = toMillis(sendTime)

        val currentTimeMillis = System.currentTimeMillis()
        val date = Date(toMillis)
        val serverNow = Date(currentTimeMillis + sDiffServerSecond * INT_1000)

        val sameYear = date.year == serverNow.year
        return if (sameYear) {
            formatCurrentTime(toMillis, "MM.dd HH:mm")
        } else formatCurrentTime(toMillis, "yyyy.MM.dd HH:mm")
    }

    /**
     * Same rule as formatTimeyMdHm, but shows the date only.
     */
    fun formatTimeyMMdd(sendTime : Long) : String{
        val toMillis = toMillis(sendTime)

        val currentTimeMillis = System.currentTimeMillis()
        val date = Date(toMillis)
        val serverNow = Date(currentTimeMillis + sDiffServerSecond * INT_1000)

        val sameYear = date.year == serverNow.year
        return if (sameYear) {
            formatCurrentTime(toMillis, "MM.dd")
        } else formatCurrentTime(toMillis, "yyyy.MM.dd")
    }

}
