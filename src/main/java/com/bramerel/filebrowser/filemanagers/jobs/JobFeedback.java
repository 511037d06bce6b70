package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * Marker for what a job hands back to its task: its result, or a partial result on the way.
 */
public interface JobFeedback {

    /**
     * Feedback of a job whose result carries no data.
     */
    interface Result extends JobFeedback {
    }
}
