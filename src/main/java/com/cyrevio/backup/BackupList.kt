/*
 * Holds one backup row's file name and date text for display.
 */
package com.cyrevio.backup

data class BackupList(
    var name: String,
    var date: String
)
