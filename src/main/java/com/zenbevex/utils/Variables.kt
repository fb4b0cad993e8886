/*
 * Process-wide flag held in memory only; it goes back to false whenever the process restarts.
 */
package com.zenbevex.utils

object Variables {
    var checkedUniqueID: Boolean = false
}
