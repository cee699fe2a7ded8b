/*
 * Runs the module, the renderer and the receiver under Robolectric. It drives the receiver with
 * real broadcasts and reads the results back from the shadow notification, vibrator and alarm
 * services. Each test starts either from store() or from an empty state. It sends actions through
 * send(), which idles the main looper so that the receiver's work and its delayed frames run. It
 * then checks the notification text, the vibration pattern, the queued reps or the midnight alarm.
 */
package expo.modules.replockscreen

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.os.VibratorManager
import android.widget.TextView
import com.welririx.repplus.MainActivity
import expo.modules.kotlin.modules.AppContext
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RepLockscreenTest {
  private val context: Context = RuntimeEnvironment.getApplication()
  private val today = RepState.today()
  private val looper = shadowOf(Looper.getMainLooper())
  private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
  private val vibrator = shadowOf(context.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
  /**
   * The vibration pattern expected for a +1 on the stored habit, whose reward is water.
   */
  private val waterPattern = longArrayOf(0, 35, 295, 20, 290, 20, 290, 35)

  private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /**
   * With these defaults the text reads 3/5 · Sip while the tip counter is 0.
   */
  private fun store(focusId: String = "w", count: Int = 3, date: String = today) = RepState.setPayload(
      context, RepPayload(focusId, "Drink", "🥛", "water", count, date, 5, "#2288CC", listOf("Sip", "Refill")))

  private fun send(action: String) {
    context.sendBroadcast(Intent(context, RepActionReceiver::class.java).setAction(action))
    looper.idle()
  }

  /**
   * single() fails unless exactly one notification is posted; the default key reads the content
   * text.
   */
  private fun shown(key: String = "android.text") =
      notifications.allNotifications.single().extras.getCharSequence(key).toString()

  /**
   * Expects exactly one alarm, set for the start of tomorrow in the system time zone.
   */
  private fun assertMidnightAlarm() = assertEquals(
      LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
      shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().triggerAtMs)

  @Test
  fun startShowsMainComponent() {
    assertEquals("main", (shadowOf(start()).contentView as TextView).text)
  }

  @Test
  fun backMovesTaskOnApi30AndFinishesAbove() {
    // SDK_INT is faked as 30 for the first activity and set to 35 before the second, so each back
    // press runs under its own level.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    val old = start().apply { onBackPressed() }
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    assertEquals(false, old.isFinishing)
    assertEquals(true, start().apply { onBackPressed() }.isFinishing)
  }

  @Test
  fun repQueuesAnimatesCountsAndVibratesGoalPulsesOnce() {
    store()
    val before = System.currentTimeMillis()
    send(RepActionReceiver.ACTION_REP)
    val captions = mutableListOf(shown())
    // Steps through the frame captions; after the last wait the notification shows the plain text
    // 4/5, from count 3 plus one queued rep.
    for (ms in listOf(250L, 250, 250, 400)) {
      looper.idleFor(Duration.ofMillis(ms))
      captions += shown()
    }
    assertEquals(listOf("Gulp…", "Gulp gulp…", "Slurp!", "Glass empty", "4/5 · Sip"), captions)
    assertArrayEquals(waterPattern, vibrator.pattern)
    // The second rep makes 5/5, which is the target, and adds the goal pulses; the third, at 6,
    // gives only the base pattern.
    send(RepActionReceiver.ACTION_REP)
    assertArrayEquals(waterPattern + longArrayOf(215, 50, 80, 50), vibrator.pattern)
    send(RepActionReceiver.ACTION_REP)
    assertArrayEquals(waterPattern, vibrator.pattern)
    val rep = RepState.takePending(context).first()
    assertEquals(listOf("w", today), listOf(rep.focusId, rep.date))
    assertTrue(rep.timestamp in before..System.currentTimeMillis())
  }

  @Test
  fun repWithoutHabitQueuesAndVibratesNothing() {
    // Sent first with no payload at all, and then with an empty focusId.
    send(RepActionReceiver.ACTION_REP)
    store(focusId = "")
    send(RepActionReceiver.ACTION_REP)
    assertEquals(emptyList<PendingRep>(), RepState.takePending(context))
    assertNull(vibrator.pattern)
  }

  @Test
  fun nextTipWrapsRound() {
    store()
    // A counter of 1 picks Refill; then 2 % 2 = 0 wraps back to Sip.
    send(RepActionReceiver.ACTION_NEXT_TIP)
    assertEquals("3/5 · Refill", shown())
    send(RepActionReceiver.ACTION_NEXT_TIP)
    assertEquals("3/5 · Sip", shown())
  }

  @Test
  fun dismissedKeepsNotificationAwayToday() {
    store()
    send(RepActionReceiver.ACTION_DISMISSED)
    assertEquals(today, RepState.dismissedDate(context))
    // While the dismissed date is today, any later render cancels the notification.
    send(RepActionReceiver.ACTION_NEXT_TIP)
    assertEquals(0, notifications.allNotifications.size)
  }

  @Test
  fun midnightRendersNewDayAndSchedulesNext() {
    // Yesterday's count of 3 is dropped, leaving only the rep queued today, so the text shows 1/5.
    store(date = LocalDate.now().minusDays(1).toString())
    RepState.addPending(context, PendingRep("w", 0, today))
    send(RepActionReceiver.ACTION_MIDNIGHT)
    assertEquals("1/5 · Sip", shown())
    assertMidnightAlarm()
  }

  private fun module() = RepLockscreenModule().apply { appContext = AppContext(context) }.definition()

  @Test
  fun updateStoresRecordWithDefaultsAndRenders() {
    // Numbers go in as Double, as they come from JavaScript. The stub skips the missing emoji,
    // reward and accent keys, so the record keeps its own values, which are asserted below.
    module().call("update", mapOf("focusId" to "r", "title" to "Read", "count" to 2.0,
        "target" to 8.0, "date" to today, "quotes" to listOf("One page")))
    assertEquals(RepPayload("r", "Read", "🎯", "sparkle", 2, today, 8, "#5B4FE9", listOf("One page")),
        RepState.payload(context))
    assertEquals("🎯 Read", shown("android.title"))
    assertEquals("2/8 · One page", shown())
    assertMidnightAlarm()
  }

  @Test
  fun takePendingRepsReturnsQueueOnce() {
    store()
    send(RepActionReceiver.ACTION_REP)
    send(RepActionReceiver.ACTION_REP)
    val module = module()
    val reps = module.call("takePendingReps") as List<*>
    assertEquals(listOf("w" to today, "w" to today), reps.map { (it as Map<*, *>)["focusId"] to it["date"] })
    // The first call emptied the queue.
    assertEquals(emptyList<Any>(), module.call("takePendingReps"))
  }
}
