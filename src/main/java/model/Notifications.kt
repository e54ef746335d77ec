package model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Title and message may be null, so displays must handle missing text.
 */
@Entity(tableName = "notification")
data class Notifications(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "uid") var id:Int,var title:String?,var message:String?) {
}
