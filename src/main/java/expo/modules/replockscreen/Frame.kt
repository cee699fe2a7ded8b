/*
 * Holds one animation step: a glyph and the caption shown with it.
 */
package expo.modules.replockscreen

data class Frame(val emoji: String, val caption: String)
