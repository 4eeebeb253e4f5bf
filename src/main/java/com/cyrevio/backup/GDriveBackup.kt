/*
 * Holds one backup entry's id, display name and date text.
 */
package com.cyrevio.backup

data class GDriveBackup(val id : String, val name : String, val date : String)
