package expo.modules.replockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles action broadcasts: adds a rep to the queue and plays feedback, advances the tip,
 * records a dismissal, and re-renders surfaces at midnight.
 */
class RepActionReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    // Unknown actions are ignored.
    when (intent.action) {
      ACTION_REP -> addRep(context)
      ACTION_NEXT_TIP -> {
        RepState.nextTip(context)
        RepRenderer.renderAll(context)
      }
      ACTION_DISMISSED -> RepState.setDismissedDate(context, RepState.today())
      // Re-renders for the new day, then schedules the next midnight run so the cycle continues.
      ACTION_MIDNIGHT -> {
        RepRenderer.renderAll(context)
        RepRenderer.scheduleMidnight(context)
      }
    }
  }

  private fun addRep(context: Context) {
    val payload = RepState.payload(context) ?: return
    // With no payload or no habit set, nothing is queued and no feedback plays.
    if (payload.focusId.isEmpty()) return

    // Read before queuing, so it excludes this rep.
    val before = RepState.displayCount(context, payload)
    RepState.addPending(
        context, PendingRep(payload.focusId, System.currentTimeMillis(), RepState.today()))

    // True only for the rep that reaches the target exactly. With target 5, before 4 gives true
    // and before 5 gives false. Target 0 never triggers.
    val goalJustHit = payload.target > 0 && before + 1 == payload.target
    // goAsync keeps the receiver alive until the staged frames finish.
    RepFeedback.play(context, payload.reward, goalJustHit, goAsync())
  }

  companion object {
    const val ACTION_REP = "expo.modules.replockscreen.REP"
    const val ACTION_NEXT_TIP = "expo.modules.replockscreen.NEXT_TIP"
    const val ACTION_DISMISSED = "expo.modules.replockscreen.DISMISSED"
    const val ACTION_MIDNIGHT = "expo.modules.replockscreen.MIDNIGHT"
  }
}
