/*
 * Keeps per-id export flags as JSON strings in a private preferences file, one key per id. It also
 * keeps a screen state string and a set of ids whose ready dialog was shown. Each flag setter
 * reads the stored state, changes one field and writes the whole state back.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class ExportStore private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("data_export", Context.MODE_PRIVATE)

    /**
     * Uses the same key that saveScreenState writes.
     */
    val screenStateStore = PreferenceItem<String>(prefs, "screen_state")

    private fun keyFor(id: Long) = "export_$id"

    fun loadExport(id: Long): PersistedExportState =
        PersistedExportState.fromJson(prefs.getString(keyFor(id), "") ?: "")

    fun setExported(id: Long, exported: Boolean) {
        val current = loadExport(id)
        // The arguments are positional: the id, the new flag, and the third field taken from the
        // current state.
        saveExport(current.copy(current.id, exported, current.isSeen))
    }
    fun setHidden(id: Long, hidden: Boolean) {
        val current = loadExport(id)
        saveExport(current.copy(current.id, current.isReady, hidden))
    }

    /**
     * This writes a state with both flags false instead of removing the key, so the id still
     * counts in latestExportId.
     */
    fun resetExport(id: Long) {
        val reset = PersistedExportState(id, false, false)
        prefs.edit { putString(keyFor(id), reset.toJson()) }
    }

    private fun saveExport(state: PersistedExportState) {
        prefs.edit { putString(keyFor(state.id), state.toJson()) }
    }

    fun saveScreenState(screenState: ReadyState) {
        prefs.edit {
            putString("screen_state", screenState.toJson())
        }
    }

    /**
     * Every export_ key is written through keyFor, so each suffix parses as a Long. Ids are start
     * times, so the latest is the largest (the map itself has no order).
     */
    fun latestExportId(): Long? = prefs.all
        .filterKeys { it.startsWith("export_") }
        .mapKeys { it.key.substringAfter("export_").toLong() }
        .keys
        .maxOrNull()

    /**
     * Ids are stored as decimal strings, so adding one that is already there leaves the set
     * unchanged.
     */
    fun markReadyDialogShown(id: Long) {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        val shown = prefs.getStringSet("ready_dialogs_shown", null)?.toMutableSet() ?: mutableSetOf()
        shown.add(id.toString())
        prefs.edit { putStringSet("ready_dialogs_shown", shown) }
    }

    companion object : SingletonHolder<ExportStore, Context>(::ExportStore)
    /**
     * Each stored string is parsed back to a Long before the lookup, and a missing set gives
     * false.
     */
    fun isReadyDialogShown(id: Long): Boolean {
        return prefs.getStringSet("ready_dialogs_shown", null)
            ?.mapTo(hashSetOf(), String::toLong)
            ?.contains(id) ?: false
    }

    /**
     * This stores an empty set instead of removing the key, so every id then reports false.
     */
    fun clearReadyDialogs() {
        prefs.edit { putStringSet("ready_dialogs_shown", emptySet()) }
    }
}
