/*
 * Vibrates first, then posts each of the reward's frames to RepRenderer.renderAll on the main
 * thread, followed by a plain render. The caller's PendingResult is finished only in that last
 * delayed callback, which keeps the broadcast alive until the sequence ends. Reward names missing
 * from a map fall back to the sparkle entries.
 */
package expo.modules.replockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import kotlin.math.max

/**
 * Staged micro-animation + per-reward haptic signatures. The animation is an emoji/caption
 * frame sequence rendered one frame every FRAME_MS; the haptic is a custom waveform.
 */
object RepFeedback {
  /**
   * Keyed by reward name, with the same six keys as PATTERNS; each list is shown in order, one
   * FRAME_MS apart.
   */
  private val FRAMES: Map<String, List<Frame>> = mapOf(
      "water" to listOf(
          Frame("🥛", "Gulp…"),
          Frame("🥛", "Gulp gulp…"),
          Frame("🫗", "Slurp!"),
          Frame("💧", "Glass empty"),
      ),
      "heart" to listOf(
          Frame("❤️", "Thump"),
          Frame("💓", "Thump thump"),
          Frame("💖", "Warm"),
          Frame("💞", "That counts"),
      ),
      "flame" to listOf(
          Frame("🔥", "Spark"),
          Frame("🔥", "Burning"),
          Frame("💥", "Boom"),
          Frame("🔥", "Streak on"),
      ),
      "leaf" to listOf(
          Frame("🌱", "Sprout"),
          Frame("🌿", "Growing"),
          Frame("🍃", "Growing"),
          Frame("🌳", "Rooted"),
      ),
      "calm" to listOf(
          Frame("🌬️", "Breathe in"),
          Frame("😌", "Breathe out"),
          Frame("🌊", "Calm"),
          Frame("🕊️", "Nice"),
      ),
      "sparkle" to listOf(
          Frame("✨", "Nice"),
          Frame("🌟", "Nice!"),
          Frame("💫", "Rep in"),
          Frame("⭐", "+1"),
      ),
  )

  /**
   * Each pair is (start in ms from the first pulse, level).
   */
  private val PATTERNS: Map<String, List<Pair<Int, Int>>> = mapOf( // [delay_ms, level] LIGHT/MEDIUM/HEAVY
      "water" to listOf(0 to MEDIUM, 330 to LIGHT, 640 to LIGHT, 950 to MEDIUM),
      "heart" to listOf(0 to HEAVY, 160 to MEDIUM),
      "flame" to listOf(0 to HEAVY, 90 to HEAVY),
      "leaf" to listOf(0 to LIGHT, 120 to LIGHT, 240 to MEDIUM),
      "calm" to listOf(0 to LIGHT, 400 to LIGHT),
      "sparkle" to listOf(0 to HEAVY),
  )

  /**
   * Levels index DURATION and AMPLITUDE, so LIGHT gives a 20 ms pulse at amplitude 90 and HEAVY
   * gives 50 ms at 255.
   */
  private const val LIGHT = 0
  private const val MEDIUM = 1
  private const val HEAVY = 2
  private val DURATION = intArrayOf(20, 35, 50)
  private val AMPLITUDE = intArrayOf(90, 170, 255)

  private const val FRAME_MS = 250L

  fun play(context: Context, reward: String, goalJustHit: Boolean, result: BroadcastReceiver.PendingResult) {
    vibrate(context, reward, goalJustHit)

    val frames = FRAMES[reward] ?: FRAMES.getValue("sparkle")

    val handler = Handler(Looper.getMainLooper())
    // Frame i goes up at i × 250 ms, so four frames land at 0, 250, 500 and 750 ms.
    frames.forEachIndexed { index, frame ->
      handler.postDelayed({ RepRenderer.renderAll(context, frame) }, index * FRAME_MS)
    }
    // Return to the normal UI after the last frame.
    handler.postDelayed({
      // Runs at frames.size × 250 + 150 ms, which is 1150 ms for four frames, so the last frame
      // stays up 400 ms; finish must come after this render.
      RepRenderer.renderAll(context)
      result.finish()
    }, frames.size * FRAME_MS + 150)
  }

  private fun vibrate(context: Context, reward: String, goalJustHit: Boolean) {
    val pattern = (PATTERNS[reward] ?: PATTERNS.getValue("sparkle")).toMutableList()
    // Goal pulses are timed from the first pulse, so they still follow water's last pulse at 950
    // ms.
    if (goalJustHit) pattern.addAll(listOf(1200 to HEAVY, 1330 to HEAVY))

    val timings = mutableListOf<Long>()
    val amplitudes = mutableListOf<Int>()
    // Turns start times into alternating off/on segments, each pair opening with an off gap, and
    // cursor marks where the previous pulse ended; for water this gives timings
    // 0,35,295,20,290,20,290,35 and amplitudes 0,170,0,90,0,90,0,170.
    var cursor = 0L
    for ((delay, level) in pattern) {
      // A start earlier than the previous pulse's end clamps to a zero gap, so pulses never
      // overlap.
      timings.add(max(0L, delay - cursor))
      amplitudes.add(0)
      timings.add(DURATION[level].toLong())
      amplitudes.add(AMPLITUDE[level])
      cursor = max(cursor, delay.toLong()) + DURATION[level]
    }

    val vibrator = vibrator(context) ?: return
    if (!vibrator.hasVibrator()) return
    // The off-first layout fits all three paths: the amplitude waveform, the on/off-only waveform
    // and the legacy pattern call; -1 plays it once without repeating.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val effect = if (vibrator.hasAmplitudeControl()) {
        VibrationEffect.createWaveform(timings.toLongArray(), amplitudes.toIntArray(), -1)
      } else {
        VibrationEffect.createWaveform(timings.toLongArray(), -1)
      }
      vibrator.vibrate(effect)
    } else {
      @Suppress("DEPRECATION")
      vibrator.vibrate(timings.toLongArray(), -1)
    }
  }

  /**
   * Returns null when no service is available; vibrate then skips the haptic, but play still
   * animates.
   */
  private fun vibrator(context: Context): Vibrator? =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
      } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
      }
}
