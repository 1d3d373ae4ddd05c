/*
 * Creates and holds the module's SQLite file, siq_mobilisten.db, at schema version 1 through
 * SQLiteOpenHelper, which calls onCreate the first time the database is opened. getInstance shares
 * one helper across the process, so every caller reaches the same database.
 */
package app.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The module's database: the stored conversations (SIQ_CONVERSATIONS) and their messages (SIQ_MESSAGES). */
class ConversationsDatabase private constructor(application: Application) :
    SQLiteOpenHelper(application, "siq_mobilisten.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Conversations are keyed by CONVID. When an insert leaves them out, UNREAD_COUNT starts
        // at 0 and QUEUEPOSITION starts at -1.
        db.execSQL(
            "CREATE TABLE SIQ_CONVERSATIONS (CONVID TEXT PRIMARY KEY, CHATID TEXT, RCHATID TEXT, VISITORID TEXT, " +
                "VISITID TEXT, STATUS INTEGER, CHAT_TYPE INTEGER, LMTIME INTEGER, MISSED_TIME INTEGER, " +
                "LAST_INITIATED_TIME INTEGER, END_TIME INTEGER, DEPTID TEXT, DEPTNAME TEXT, QUESTION TEXT, MEDIA TEXT, " +
                "EXTRAS TEXT, DRAFT TEXT, IS_TRIGGERED_CHAT INTEGER DEFAULT 0, ATTENDER_ID TEXT, ATTENDER_IMGKEY TEXT, " +
                "ATTENDER TEXT, ATTENDER_EMAIL TEXT, IS_CALL_ENABLED_FOR_ATTENDER INTEGER, ISBOTATTENDER INTEGER, " +
                "UNREAD_COUNT INTEGER DEFAULT 0, TIMER_START_TIME INTEGER, TIMER_END_TIME INTEGER, " +
                "QUEUEPOSITION INTEGER DEFAULT -1, QUEUE_END_TIME INTEGER, QUEUE_START_TIME INTEGER, SHOW_QUEUE INTEGER, " +
                "WAITING_TIMER_START_TIME INTEGER, CSAT_RATING INTEGER, CSAT_SUBMIT_TIME INTEGER, POLL_SUBMIT_TIME INTEGER)"
        )
        // Messages are keyed by MSGUID and point to their conversation through CONVID. No foreign
        // key is declared, so deleting a conversation row leaves its messages in place.
        db.execSQL(
            "CREATE TABLE SIQ_MESSAGES (MSGUID TEXT PRIMARY KEY, CONVID TEXT, VISITORID TEXT, CHATID TEXT, " +
                "RCHATID TEXT, MSGID TEXT, MSG_TYPE TEXT, STATUS INTEGER, TIME INTEGER, DATA TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        @Volatile private var instance: ConversationsDatabase? = null

        /**
         * Double-checked creation: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from each building a helper.
         */
        @JvmStatic
        fun getInstance(application: Application): ConversationsDatabase =
            instance ?: synchronized(this) { instance ?: ConversationsDatabase(application).also { instance = it } }
    }
}
