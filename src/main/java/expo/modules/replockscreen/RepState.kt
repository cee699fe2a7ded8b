/*
 * Keeps the lock-screen state in one private SharedPreferences file: the app's payload, a queue of
 * reps taken from the lock screen, a tip counter and the date of the last swipe-away. The payload
 * and each queued rep are stored as JSON arrays read by position, so the writers and the readers
 * must agree on index order. Dates are local yyyy-MM-dd strings from today(), and they are only
 * compared for equality.
 */
package expo.modules.replockscreen

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

/**
 * Lockscreen state in SharedPreferences, so that a broadcast in a fresh process sees it.
 */
object RepState {
  private const val PAYLOAD = "payload"
  private const val PENDING = "pending"
  private const val TIP = "tip"
  private const val DISMISSED = "dismissed"

  private fun prefs(context: Context) =
      context.getSharedPreferences("rep_lockscreen", Context.MODE_PRIVATE)

  fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

  /** The payload as a JSON array, in RepPayload's parameter order. */
  fun setPayload(context: Context, payload: RepPayload) = with(payload) {
    // Index 8 holds the quotes as a nested array. payload() reads indexes 0 to 8 back by position,
    // so any change to this order must be made there as well.
    val json = JSONArray(listOf(focusId, title, emoji, reward, count, date, target, accent, JSONArray(quotes)))
    prefs(context).edit().putString(PAYLOAD, json.toString()).apply()
  }

  fun payload(context: Context): RepPayload? {
    val json = JSONArray(prefs(context).getString(PAYLOAD, null) ?: return null)
    val quotes = json.getJSONArray(8)
    return RepPayload(json.getString(0), json.getString(1), json.getString(2), json.getString(3),
        json.getInt(4), json.getString(5), json.getInt(6), json.getString(7),
        List(quotes.length()) { quotes.getString(it) })
  }

  private fun queue(context: Context) = JSONArray(prefs(context).getString(PENDING, "[]"))

  private fun pending(context: Context): List<PendingRep> {
    val reps = queue(context)
    return List(reps.length()) {
      val rep = reps.getJSONArray(it)
      PendingRep(rep.getString(0), rep.getLong(1), rep.getString(2))
    }
  }

  fun addPending(context: Context, rep: PendingRep) {
    val json = JSONArray(listOf(rep.focusId, rep.timestamp, rep.date))
    // Reads the whole queue, appends one [focusId, timestamp, date] array and writes the queue
    // back.
    prefs(context).edit().putString(PENDING, queue(context).put(json).toString()).apply()
  }

  /** Returns the queued reps and empties the queue. */
  fun takePending(context: Context) =
      pending(context).also { prefs(context).edit().remove(PENDING).apply() }

  /** The app's count when it is from today, plus the reps queued today for the same habit. */
  fun displayCount(context: Context, payload: RepPayload): Int {
    val today = today()
    val queued = pending(context).count { it.focusId == payload.focusId && it.date == today }
    // A payload from another day counts as 0. A payload from yesterday with one rep queued today
    // shows 1; one from today with count 3 and one rep queued shows 4.
    return (if (payload.date == today) payload.count else 0) + queued
  }

  fun tip(context: Context) = prefs(context).getInt(TIP, 0)

  fun nextTip(context: Context) = prefs(context).edit().putInt(TIP, tip(context) + 1).apply()

  fun dismissedDate(context: Context) = prefs(context).getString(DISMISSED, null)

  fun setDismissedDate(context: Context, date: String) =
      prefs(context).edit().putString(DISMISSED, date).apply()
}
