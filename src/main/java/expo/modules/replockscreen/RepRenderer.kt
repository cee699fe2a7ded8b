/*
 * Shows the single lock-screen notification built from RepState and keeps one alarm armed for
 * local midnight. Callers update RepState before calling renderAll, because renderAll reads the
 * payload, the tip counter, the dismissed date and the queued reps anew on each call. The +1, Next
 * tip and swipe-away actions, and the alarm, all go as broadcasts to RepActionReceiver, which
 * tells them apart only by the Intent action.
 */
package expo.modules.replockscreen

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * The lockscreen surface: one notification shown on the lock screen, and the midnight alarm.
 */
object RepRenderer {
  private const val CHANNEL = "rep_lockscreen"
  private const val NOTIFICATION_ID = 1

  /** With a frame, its emoji and caption take the place of the habit's emoji and the text. */
  fun renderAll(context: Context, frame: Frame? = null) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val payload = RepState.payload(context)
    // If the focusId is empty, or a swipe-away was recorded for today's yyyy-MM-dd date, the
    // notification is cancelled instead of posted, so the first render on a later day shows it
    // again.
    if (payload == null || payload.focusId.isEmpty() ||
        RepState.dismissedDate(context) == RepState.today()) {
      manager.cancel(NOTIFICATION_ID)
      return
    }
    // The tip counter only grows, so it is reduced modulo the number of quotes: with Sip and
    // Refill and a counter of 3, 3 % 2 = 1 picks Refill.
    val tip = if (payload.quotes.isEmpty()) null
        else payload.quotes[RepState.tip(context) % payload.quotes.size]
    val text = listOfNotNull("${RepState.displayCount(context, payload)}/${payload.target}", tip)
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
          NotificationChannel(CHANNEL, "Rep+", NotificationManager.IMPORTANCE_LOW))
      Notification.Builder(context, CHANNEL)
    } else {
      @Suppress("DEPRECATION") Notification.Builder(context)
    }
    @Suppress("DEPRECATION")
    builder
        .setSmallIcon(android.R.drawable.ic_input_add)
        .setContentTitle("${frame?.emoji ?: payload.emoji} ${payload.title}")
        .setContentText(frame?.caption ?: text.joinToString(" · "))
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setColor(Color.parseColor(payload.accent))
        .addAction(0, "+1", broadcast(context, RepActionReceiver.ACTION_REP))
        .addAction(0, "Next tip", broadcast(context, RepActionReceiver.ACTION_NEXT_TIP))
        .setDeleteIntent(broadcast(context, RepActionReceiver.ACTION_DISMISSED))
    manager.notify(NOTIFICATION_ID, builder.build())
  }

  /** One alarm at the next local midnight; a later call replaces it. */
  fun scheduleMidnight(context: Context) {
    val now = Calendar.getInstance()
    // The lenient calendar rolls day of month + 1 over, so 31 January + 1 becomes 1 February. The
    // time fields stay zero, which gives the next local midnight.
    val midnight = GregorianCalendar(
        now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1)
    val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarms.set(AlarmManager.RTC, midnight.timeInMillis,
        broadcast(context, RepActionReceiver.ACTION_MIDNIGHT))
  }

  /**
   * Every action uses request code 0. Different actions give different PendingIntents, and the
   * same action gets the same one back, so a new midnight alarm replaces the old one.
   */
  private fun broadcast(context: Context, action: String): PendingIntent =
      PendingIntent.getBroadcast(context, 0,
          Intent(context, RepActionReceiver::class.java).setAction(action),
          PendingIntent.FLAG_IMMUTABLE)
}
