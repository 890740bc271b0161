/*
 * Plays the default ringtone for the given RingtoneManager type, skipping playback if no ringtone
 * resolves.
 */
package app.util

import android.content.Context
import android.media.RingtoneManager

fun Context.playRingtoneSound(type: Int) = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(type))?.play()
