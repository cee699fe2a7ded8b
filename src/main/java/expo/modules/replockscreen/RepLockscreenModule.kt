package expo.modules.replockscreen

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * The app's JavaScript side: "update" stores and shows its payload, and "takePendingReps" hands
 * back the reps queued from the lock screen.
 */
class RepLockscreenModule : Module() {
  private val context get() = requireNotNull(appContext.reactContext)

  override fun definition() = ModuleDefinition {
    Name("RepLockscreen")

    Function("update") { record: LockscreenPayloadRecord ->
      RepState.setPayload(context, record.toPayload())
      RepRenderer.renderAll(context)
      RepRenderer.scheduleMidnight(context)
    }

    Function("takePendingReps") {
      RepState.takePending(context).map {
        mapOf("focusId" to it.focusId, "timestamp" to it.timestamp, "date" to it.date)
      }
    }
  }
}
