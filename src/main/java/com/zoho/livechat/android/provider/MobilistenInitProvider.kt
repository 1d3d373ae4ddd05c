/*
 * Stores the Application in a static volatile field during onCreate, which Android runs for a
 * declared provider before the application starts. It serves reads and writes on the
 * SIQ_CONVERSATIONS table of ConversationsDatabase. Every method ignores the uri's path and acts
 * on TABLE, and getApplication() returns null until onCreate has run.
 */
package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.database.ConversationsDatabase

/**
 * Created by the host before the application runs: keeps the Application for the module, and serves
 * the stored conversations ([ChatContract.Conversations.contentUri]).
 */
class MobilistenInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Stays null when the application context is not an Application.
        application = context?.applicationContext as? Application
        return true
    }

    /**
     * Opens the writable database on each access; it throws before onCreate has set application.
     */
    private val database get() = ConversationsDatabase.getInstance(application!!).writableDatabase

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * SQLite returns -1 on failure, which becomes null; otherwise the row id is appended, giving
     * for example …/SIQ_CONVERSATIONS/5.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        database.insert(TABLE, null, values).takeIf { it >= 0 }?.let { ContentUris.withAppendedId(uri, it) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        database.update(TABLE, values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        database.delete(TABLE, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        private const val TABLE = "SIQ_CONVERSATIONS"
        @Volatile private var application: Application? = null

        @JvmStatic
        fun getApplication(): Application? = application
    }
}
