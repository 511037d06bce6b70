/*
 * Keeps the retention feature's settings in a private SharedPreferences file: a set of tracked
 * event ids, the name of a factory class, and a work name. Each getter reads its key fresh on
 * every access and falls back to an empty array, null or a default. Each setter writes one key
 * through an edit block.
 */
package com.bramerel.filebrowser.filemanagers.retention

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import unnamed.SingletonHolder

/**
 * Shared preferences of the retention feature.
 */
internal class RetentionPrefs private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("retention", Context.MODE_PRIVATE)

    val trackedEvents: IntArray
        get() {
            // Ids are kept as decimal strings in a string set, so the array follows the set's
            // iteration order; for example, a stored set of "3" and "7" gives an array of two
            // ints.
            val trackedEventSet = sharedPreferences.getStringSet("tracked_events", HashSet<String>())
            return if (trackedEventSet != null) {
                val events = IntArray(trackedEventSet.size)

                var i = 0
                for (event in trackedEventSet) {
                    events[i++] = event.toInt()
                }
                events
            } else {
                IntArray(0)
            }
        }
    val useCaseFactoryClass: Class<out RetentionUseCaseFactory>?
        get() {
            val useCaseFactoryClass = sharedPreferences.getString("usecase_factory_class", null)
            return if (useCaseFactoryClass != null) {
                try {
                    // A missing class, or one that does not extend RetentionUseCaseFactory, gives
                    // null instead of throwing.
                    Class.forName(useCaseFactoryClass).asSubclass(RetentionUseCaseFactory::class.java)
                } catch (ex: ClassNotFoundException) {
                    null
                } catch (ex: ClassCastException) {
                    null
                }
            } else {
                null
            }
        }
    val workName: String
        get() = sharedPreferences.getString("work_name", null) ?: "retention_work"

    fun addTrackedEvent(eventId: Int) {
        // Copy: the set returned by getStringSet must not be modified
        var events: MutableSet<String>? = sharedPreferences.getStringSet("tracked_events", null)?.toMutableSet()
        // Starts a new set when nothing is stored yet; adding an id that is already present leaves
        // the set unchanged.
        events = events ?: LinkedHashSet()
        events.add(eventId.toString())
        sharedPreferences.edit {
            putStringSet("tracked_events", events)
        }
    }

    fun setUseCaseFactoryClass(cls: Class<out RetentionUseCaseFactory>) {
        sharedPreferences.edit {
            putString("usecase_factory_class", cls.name)
        }
    }

    fun setWorkName(workName: String) {
        sharedPreferences.edit {
            putString("work_name", workName)
        }
    }

    /**
     * Singleton.
     */
    companion object : SingletonHolder<RetentionPrefs, Context>(::RetentionPrefs)
}
