package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * Names the job class that runs a {@link JobRequest}.
 */
public final class JobOwner {

    final Class<? extends BackgroundJob> jobClass;

    public JobOwner(Class<? extends BackgroundJob> jobClass) {
        this.jobClass = jobClass;
    }

    /**
     * A new instance of the job class, made with its no-argument constructor.
     */
    BackgroundJob<?> newJob() throws ReflectiveOperationException {
        return jobClass.getDeclaredConstructor().newInstance();
    }

    @Override
    public String toString() {
        return jobClass.getSimpleName();
    }
}
