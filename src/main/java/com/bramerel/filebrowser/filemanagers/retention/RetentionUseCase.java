package com.bramerel.filebrowser.filemanagers.retention;

/**
 * Retention information that a {@link RetentionUseCaseFactory} builds.
 */
public interface RetentionUseCase {
}
