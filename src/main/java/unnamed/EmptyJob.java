package unnamed;

import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;

/**
 * 空实现
 */
public class EmptyJob implements JobFeedback {
}
