package expo.modules.replockscreen

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Fields absent from the JavaScript object keep the defaults below.
 */
class LockscreenPayloadRecord : Record {
  /** Stable habit id from the app; empty means no habit is set. */
  @Field val focusId: String = ""

  /** Habit title. */
  @Field val title: String = ""

  /** Emoji badge glyph. */
  @Field val emoji: String = "🎯"

  /** Reward family: water | heart | flame | leaf | calm | sparkle. */
  @Field val reward: String = "sparkle"

  /** Today's rep count. */
  @Field val count: Int = 0

  /** Today's target. */
  @Field val target: Int = 0

  /** Today's date. */
  @Field val date: String = ""

  /** Tile accent colour (hex). */
  @Field val accent: String = "#5B4FE9"

  /** Quote pool. */
  @Field val quotes: List<String> = emptyList()

  /**
   * Positional arguments: date comes before target here, so keep this order matching RepPayload's
   * parameters.
   */
  internal fun toPayload(): RepPayload =
      RepPayload(focusId, title, emoji, reward, count, date, target, accent, quotes)
}
