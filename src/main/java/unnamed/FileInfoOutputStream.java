/*
 * Writes to the local file at the FileInfo's uri path, creating parent directories and the file
 * first, and forwards every write and flush to a FileOutputStream. close() notifies
 * FileSystemNotifier only after the underlying stream has closed; if that close throws, no
 * notification is sent.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileInfoOutputStream extends OutputStream {

	final FileOutputStream outputStream;

	private final FileInfo fileInfo;

	public FileInfoOutputStream(FileInfo fileInfo) throws IOException {
		this.fileInfo = fileInfo;
		final File file = new File(fileInfo.uri().getPath());
		file.getParentFile().mkdirs();
		file.createNewFile();
		// Opening without append truncates any existing content of the file.
		this.outputStream = new FileOutputStream(file);
	}

	@Override
	public void close() throws IOException {
		outputStream.close();
		FileSystemNotifier.notifyChanged(fileInfo);
	}

	@Override
	public void flush() throws IOException {
		outputStream.flush();
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		outputStream.write(buffer,offset,count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		outputStream.write(buffer);
	}

	@Override
	public void write(int oneByte) throws IOException {
		outputStream.write(oneByte);
	}
}
