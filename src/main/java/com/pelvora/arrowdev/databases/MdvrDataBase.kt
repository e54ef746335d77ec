/*
 * Room database "mdvr-db" with a single Notifications entity, reached through one shared instance
 * that exposes notificationDao.
 */
package com.pelvora.arrowdev.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import callalia.NotificationDao
import model.Notifications

@Database(entities = [Notifications::class], version = 1, exportSchema = false)
abstract class MdvrDataBase : RoomDatabase() {

    companion object{

        private var INSTANCE : MdvrDataBase? = null

        fun getDataBase(context:Context): MdvrDataBase {

            // Builds the database only on the first call and reuses it afterwards;
            // allowMainThreadQueries lets DAO calls run on the UI thread.
            if(INSTANCE == null){
                INSTANCE = Room.databaseBuilder(context,MdvrDataBase::class.java,"mdvr-db")
                    .allowMainThreadQueries()
                    .build()
            }
            return INSTANCE as MdvrDataBase

        }

    }

    abstract fun notificationDao() : NotificationDao
}
