package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;

/**
 * A plugin hands out the file systems, job handlers and menu entries of one feature.
 */
public abstract class PluginBase {

    public abstract PluginId getId();

    /**
     * The plugins that must be registered first
     */
    public ImmutableSet<PluginDependency> getRequirements() {
        return ImmutableSet.of();
    }

    /**
     * File system classes keyed by uri scheme
     */
    public ImmutableMap<String, Class<? extends FileSystem>> getFileSystems() {
        return ImmutableMap.of();
    }

    public ImmutableSet<JobHandler<?>> getJobHandlers() {
        return ImmutableSet.of();
    }

    public ImmutableSet<PluginMenuItem> getMenuItems() {
        return ImmutableSet.of();
    }

    public static ImmutableSet<JobHandler<?>> setOf(JobHandler<?>... handlers) {
        return ImmutableSet.copyOf(handlers);
    }

    /**
     * Builds the scheme map of {@link #getFileSystems()}
     */
    public static final class FileSystems {
        private FileSystems() {
        }

        public static ImmutableMap<String, Class<? extends FileSystem>> of(String scheme, Class<? extends FileSystem> type) {
            return ImmutableMap.<String, Class<? extends FileSystem>>of(scheme, type);
        }

        public static ImmutableMap.Builder<String, Class<? extends FileSystem>> builder() {
            return ImmutableMap.builder();
        }
    }
}
