/*
 * Room access to the notification table. An insert that clashes on the key replaces the old row.
 * getAll streams the whole table as a Flowable that emits again after each change, and
 * loadAllByIds fetches one row by uid. By default Room rejects the blocking calls on the main
 * thread.
 */
package callalia

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Flowable

import model.Notifications

@Dao
interface NotificationDao {
    @Insert(onConflict =OnConflictStrategy.REPLACE)
    fun insertAll(notifications: Notifications)

    @Delete
    fun delete(notification: Notifications)

    @Query("Select * from notification")
    fun getAll(): Flowable<List<Notifications>>

    @Query("Select * from notification where uid=:id")
    fun loadAllByIds(id: Int): Notifications

}
