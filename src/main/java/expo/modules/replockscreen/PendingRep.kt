/*
 * Records one queued rep: the habit id, the epoch-millis time and the day it counted for.
 */
package expo.modules.replockscreen

data class PendingRep(val focusId: String, val timestamp: Long, val date: String)
