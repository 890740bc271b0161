/*
 * Function value that calls a() on the given a_2; it keeps no state.
 */
package app.util

import l.a.a_2

val DismissAction: (a_2) -> Unit = { it.a() }
