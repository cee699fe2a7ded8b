package expo.modules.replockscreen

/**
 * What the lockscreen shows for one habit, as the app last sent it.
 */
data class RepPayload(
    val focusId: String,
    val title: String,
    val emoji: String,
    val reward: String,
    val count: Int,
    val date: String,
    val target: Int,
    val accent: String,
    val quotes: List<String>,
)
