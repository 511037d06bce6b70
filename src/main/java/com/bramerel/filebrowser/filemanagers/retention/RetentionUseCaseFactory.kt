/*
 * Base for factories that build a RetentionUseCase. The companion rebuilds the factory whose class
 * name RetentionPrefs holds, using reflection and a public constructor that takes a Context.
 */
package com.bramerel.filebrowser.filemanagers.retention

import android.content.Context
import java.lang.reflect.InvocationTargetException

/**
 * Factory class used to retrieve retention information.
 */
abstract class RetentionUseCaseFactory(protected val context: Context) {

    abstract fun build(): RetentionUseCase

    companion object {
        internal fun createConfigured(context: Context): RetentionUseCaseFactory? {
            val prefs = RetentionPrefs.getInstance(context)
            val useCaseFactoryClass = prefs.useCaseFactoryClass
            // Gives null when no usable class name is stored, so callers must handle an
            // unconfigured factory.
            return if (useCaseFactoryClass != null) instantiate(context, useCaseFactoryClass) else null
        }

        fun instantiate(context: Context, cls: Class<*>): RetentionUseCaseFactory? {
            try {
                // The class needs a public constructor taking exactly one Context; without one,
                // getConstructor throws and this returns null.
                val ctor = cls.getConstructor(Context::class.java)
                return ctor.newInstance(context) as RetentionUseCaseFactory
            } catch (ex: IllegalAccessException) {
                return null
            } catch (ex: InstantiationException) {
                return null
            } catch (ex: NoSuchMethodException) {
                return null
            } catch (ex: InvocationTargetException) {
                return null
            }

        }
    }
}
