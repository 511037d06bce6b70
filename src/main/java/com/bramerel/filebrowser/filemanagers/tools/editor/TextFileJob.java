/*
 * Reads and writes text files as background jobs. A request chooses a whole-file read, a
 * 100000-byte page read forward or backward from an offset, a full rewrite with new text, or a
 * rewrite that splices changed pages into the file. runJob resolves the URI to a FileNode and
 * dispatches on the request; reads decode bytes through CharsetDetector, built on the Mozilla
 * chardet nsDetector, and return a TextResult. Paged reads leave endOffset, reachedEnd and charset
 * in job fields, which runJob copies into the result right after readChunk returns. Patched writes
 * copy the file to a "-BACK" sibling, stream that copy back over the original with the patches
 * spliced in, then delete the copy.
 */
package com.bramerel.filebrowser.filemanagers.tools.editor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.InvalidJobRequestException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AccessDeniedException;
import unnamed.AuthException;
import unnamed.CopyTask;
import unnamed.CannotWriteException;
import unnamed.DocumentFileException;
import unnamed.DuplicateNameException;
import unnamed.Logs;
import unnamed.NotSupportedException;
import unnamed.OperationFailedException;
import unnamed.NoConnectionException;
import unnamed.TaskStack;
import unnamed.TransferTask;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * Each job holds a single TextJobRequest, which setRequest must supply before runJob uses it.
 */
public final class TextFileJob extends BackgroundJob<TextFileJob.TextResult> {

    static {
        System.getProperty("line.separator");
    }

    /**
     * Passed as the owner of every TextJobRequest through its super(LOG, false) call.
     */
    static final JobOwner LOG = new JobOwner(TextFileJob.class);
    private static final Class<TextFileJob> TAG = TextFileJob.class;
    private TextJobRequest request;
    /**
     * Set by readChunk and read back by runJob straight after, so they describe only the most
     * recent page read.
     */
    private long endOffset;

    private boolean reachedEnd;
    private String charset;

    /**
     * Mode -1 and offset 0 mean a file over 100000 bytes yields its first page, read forward from
     * the start.
     */
    static JobRequest forUri(Uri uri){
        return new TextJobRequest(uri, false, "");
    }


    static JobRequest forText(Uri uri, CharSequence text) {
        return new TextJobRequest(uri, true, text);
    }

    /**
     * Each map key is an offset and each value the bytes that replace one 100000-byte page there;
     * see writePatched for how keys are placed.
     */
    static JobRequest forPatches(Uri uri, Map<Long, byte[]> patches){
        return new TextJobRequest(uri, true, patches);
    }

    /**
     * Mode 1 reads the page that ends one page before offset; any other mode reads forward from
     * offset.
     */
    static JobRequest forRange(Uri uri, int mode, long offset){
        return new TextJobRequest(uri, false, null, mode, offset);
    }

    @Override
    public void setRequest(JobRequest request) {
        if(request instanceof TextJobRequest){
            this.request = (TextJobRequest) request;
        } else {
            // A request of any other type is rejected with InvalidJobRequestException.
            throw sneakyThrow(new InvalidJobRequestException());
        }
    }

    @Override
    protected TextResult runJob() {
        Logs.info(this, "Running text file job");
        try {
            FileNode file = fileSystemResolver.getNode(request.uri);
            TextResult result = null;
            if (request.writeBack) {
                if (request.patches != null) {
                    writePatched(file, request.patches);
                } else {
                    writeText(file, request.text);
                }
            } else {
                // Files over 100000 bytes are paged; smaller ones are decoded whole.
                if (file.getFileInfo().size > 100000) {
                    result = new TextResult(readChunk(file));
                    result.setEndOffset(endOffset);
                    result.setReachedEnd(reachedEnd);
                    result.charset = charset;
                    // For paged reads getStartOffset therefore reports the file's total size in
                    // bytes.
                    result.setStartOffset(file.getFileInfo().size);
                } else {
                    result = new TextResult(loadText(file));
                }
            }
            Logs.info(this, "Finished text file job");
            return result;
        } catch (Exception e) {
            Logs.error(this, "Text file job threw an exception: ", e);
            cancel();
            if (!request.writeBack) {
                return new TextResult(null);
            }
            return null;
        }
    }

    private CharSequence loadText(FileNode file) throws IOException {
        Logs.info(TAG, "Loading text from file ", file.getUri());
        InputStream input = file.openInputStream();
        try {
            // The whole file is held in memory before decoding.
            byte[] bytes = ByteStreams.toByteArray(input);
            return new CharsetDetector(bytes).decode();
        } finally {
            Closeables.closeQuietly(input);
        }
    }

    private CharSequence readChunk(FileNode file) throws IOException {
        Logs.info(TAG, "Loading text from file ", file.getUri());
        InputStream inputStream = file.openInputStream();
        byte[] bytes = new byte[100000];
        long overflow = 0;
        long skipBytes = request.offset;
        // Backward example: offset 350000 gives overflow 50000 and skips 200000, reading bytes
        // 200000 to 300000; offset 300000 gives overflow 0 and skips 100000, reading 100000 to
        // 200000.
        if(request.mode == 1){
            overflow = request.offset % 100000;
            skipBytes = request.offset - (overflow > 0 ? 100000 + overflow : 200000);
        }

        int read;
        try {
            ByteStreams.skipFully(inputStream, skipBytes);
            // ByteStreams.read keeps reading until the buffer is full or the stream ends, so a
            // short count means end of file and 0 means nothing was left.
            read = ByteStreams.read(inputStream, bytes, 0, bytes.length);
        } finally {
            Closeables.closeQuietly(inputStream);
        }
        if(read <= 0){
            endOffset = file.getFileInfo().size;
        } else {
            // In both modes this is the end of the bytes just read: 350000 backward gives 300000,
            // 300000 backward with 100000 read gives 200000, and 0 forward with 42000 read gives
            // 42000.
            endOffset = request.mode == 1 ? request.offset - (overflow > 0 ? overflow : read) : request.offset + read;
        }

        // A partial page ends the file, e.g. 42000 read gives 42000 % 100000 > 0; a page exactly
        // filling the buffer is not marked as the end even if the file stops there.
        reachedEnd = read <= 0 || read % 100000 > 0;
        // The copy trims the buffer to the bytes actually read, and max clamps a 0 count to an
        // empty array.
        CharsetDetector detector = new CharsetDetector(Arrays.copyOf(bytes, Math.max(read, 0)));
        CharSequence text = detector.decode();
        charset = detector.charset;
        return text;
    }


    private void writeText(FileNode file, CharSequence text) throws IOException {
        // The text is encoded in the charset that the file was read in (plain ASCII takes the
        // platform default), and the size given is the encoded length in bytes.
        CharsetDetector detector;
        InputStream input = file.openInputStream();
        try {
            // The current file is read whole and decoded only to learn its charset; if decoding
            // throws, the exception leaves before the output stream is opened, so nothing is
            // written.
            detector = new CharsetDetector(ByteStreams.toByteArray(input));
            detector.decode();
        } finally {
            Closeables.closeQuietly(input);
        }
        // getBytes with a charset name throws UnsupportedEncodingException if the platform lacks
        // that charset.
        byte[] bytes = detector.charset == null ? text.toString().getBytes() : text.toString().getBytes(detector.charset);
        OutputStream out = file.openOutputStream(bytes.length);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }


    /**
     * Patches are applied by copying the source to a backup and rebuilding the source from it,
     * since the backup can be read while the original is overwritten.
     */
    private void writePatched(FileNode source, final Map<Long, byte[]> patches)
            throws AuthRequiredException, AccessDeniedException, AuthException,
            NoConnectionException, NotSupportedException, OperationFailedException,
            DuplicateNameException, CannotWriteException {
        FileInfo sourceInfo = source.getFileInfo();
        final long size = sourceInfo.size;
        // The backup goes in the same parent under the source name plus "-BACK", and the rewrite
        // happens in the callback that receives the copy's FileInfo.
        new CopyTask(sourceInfo.uri(),
                sourceInfo.getParent(),
                sourceInfo.name + "-BACK", false).run(
                new TaskStack(),
                source.getManager(),
                null,
                new TransferTask.ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        InputStream in = null;
                        OutputStream out = null;
                        FileNode backupFile = null;

                        try {
                            // A result of any other type raises ClassCastException, which the
                            // catch below logs and rethrows.
                            FileInfo backup = (FileInfo) result;
                            backupFile = FileSystemManager.getInstance().getNode(backup.uri());
                            in = backupFile.openInputStream();
                            out = source.openOutputStream(-1L);

                            byte[] buff = new byte[100000];
                            long index = 0;

                            // index only grows, so entries must come in ascending key order; the
                            // TreeMap from fromBundle supplies that.
                            for (Map.Entry<Long, byte[]> patch : patches.entrySet()) {
                                long patchStartOffset = patch.getKey();
                                // Example: a patch keyed 200000 with index 0 copies one buffer
                                // (index 100000), stops, and then the patch replaces original
                                // bytes 100000 to 200000.
                                while (index + 100000 < patchStartOffset) {
                                    int read = ByteStreams.read(in, buff, 0, buff.length);
                                    out.write(buff, 0, read);
                                    index += read;
                                }
                                out.write(patch.getValue(), 0, patch.getValue().length);
                                // Exactly 100000 original bytes are dropped whatever the patch
                                // length, so a 98000-byte patch shortens the file by 2000 bytes.
                                ByteStreams.exhaust(ByteStreams.limit(in, 100000));
                                index += 100000;
                            }

                            // The rest of the backup, after the last patched page, is copied
                            // unchanged to its end.
                            if (index < size) {
                                int read;
                                while ((read = in.read(buff, 0, buff.length)) != -1) {
                                    out.write(buff, 0, read);
                                }
                            }
                        } catch (DocumentFileException | IOException | ClassCastException e) {
                            Logs.error(TAG, e.getMessage(), e);
                            // Throwables.propagate wraps the checked exception in a
                            // RuntimeException, since onResult cannot declare it.
                            Throwables.propagate(e);
                        } finally {
                            try {
                                if(in != null)
                                    in.close();
                                if(out != null)
                                    out.close();
                                // The backup is removed once both streams are closed.
                                if(backupFile != null){
                                    backupFile.delete();
                                }
                            } catch (IOException | DocumentFileException e) {
                                Logs.error(TAG, e.getMessage(), e);
                                Throwables.propagate(e);
                            }

                        }
                    }

                });

    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type and the cast is erased, so the
        // checked exception passes the compiler; the RuntimeException return type only lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }



    /**
     * Reads return this type; a null text means the read failed, and only paged reads set the
     * offsets and charset.
     */
    static final class TextResult implements JobFeedback {
        final CharSequence text;
        /** The charset a page was read in, or null for plain ASCII. */
        String charset;

        private long startOffset ;
        private long endOffset;
        private boolean reachedEnd;

        TextResult(CharSequence text) {
            this.text = text;
        }

        public long getStartOffset() {
            return startOffset;
        }

        private void setStartOffset(long offset){
            this.startOffset = offset;
        }

        private void setEndOffset(long offset){
            this.endOffset = offset;
        }

        public long getEndOffset(){
            return this.endOffset;
        }

        private void setReachedEnd(boolean reachedEnd){
            this.reachedEnd = reachedEnd;
        }

        boolean isReachedEnd(){
            return this.reachedEnd;
        }
    }

    /**
     * The charset is whatever name was last passed to Notify(String) while the detector ran. It stays
     * null if none was passed.
     */
    static final class CharsetDetector implements nsICharsetDetectionObserver {
        private final byte[] data;
        private String charset = null;

        CharsetDetector(byte[] data) {
            Logs.info(this, "Creating dectector bytes: ", data.length);
            this.data = data;
        }

        @Override
        public void Notify(String encodingName) {
            Logs.verbose(this, "Found charset ", encodingName);
            charset = encodingName;
        }

        public String decode() throws UnsupportedEncodingException {
            Logs.info(this, "Decoding data");
            nsDetector detector = new nsDetector();
            detector.Init(this);
            // Pure ASCII skips detection entirely, so Notify is never called and charset stays
            // null.
            if (detector.isAscii(data, data.length)) {
                Logs.info(this, "File is ASCII");
                return new String(data, Charsets.US_ASCII);
            }
            Logs.info(this, "Running decoder");
            detector.DoIt(data, data.length, false);
            if (charset == null) {
                // When the data alone gave no answer, one extra newline byte is fed before DataEnd
                // as further input for the detector.
                detector.DoIt(new byte[]{0x0a}, 1, false);
            }
            // DataEnd ends the input, at which point the detector may report its best guess
            // through Notify.
            detector.DataEnd();
            Logs.info(this, "Finished decoding");

            // With no charset reported the bytes cannot be decoded; runJob catches this like any
            // other failure.
            if (charset == null) {
                Logs.verbose(this, "Unknown encoding in file");
                throw new UnsupportedEncodingException("Unknown encoding in file");

            }
            Logs.info(this, "File charset: ", charset);
            return new String(data, charset);
        }
    }


    /**
     * A request is a text read (paged when mode and offset are set), a text write (writeBack with
     * text), or a patch write (writeBack with patches).
     */
    static final class TextJobRequest extends JobRequest {

        final Uri uri;
        final CharSequence text;
        final boolean writeBack;
        final int mode;

        final long offset;

        Map<Long, byte[]> patches;

        TextJobRequest(Uri uri, boolean writeBack, CharSequence text){
            this(uri, writeBack, text, -1, 0);
        }

        /**
         * The URI must be non-null; text and mode are stored unchecked.
         */
        TextJobRequest(Uri uri, boolean writeBack, CharSequence text, int mode, long offset) {
            super(LOG, false);
            this.uri = Preconditions.checkNotNull(uri);
            this.writeBack = writeBack;
            this.text = text;
            this.mode = mode;
            this.offset = offset;

        }

        /**
         * A patch request always has text "", mode -1 and offset 0, so writeToParcel writes these
         * defaults before the patch bundle.
         */
        TextJobRequest(Uri uri, boolean writeBack, Map<Long, byte[]> patches){
            this(uri, writeBack, "", -1, 0);
            this.patches = patches;
        }

        public static final Parcelable.Creator<TextJobRequest> CREATOR =
                new ParcelUtils.ParcelCreator<TextJobRequest>(TextJobRequest.class) {
                    @Override
                    protected TextJobRequest createFromParcel(Parcel source, ClassLoader loader) {
                        // Fields are read in exactly the order writeToParcel writes them: URI,
                        // flag, text, mode, offset, bundle.
                        Uri uri = Uri.CREATOR.createFromParcel(source);
                        boolean writeBack = ParcelUtils.readBoolean(source);
                        String text = source.readString();
                        int mode = source.readInt();
                        long offset = source.readLong();
                        Bundle bundle = source.readBundle(loader);
                        // An empty bundle marks a request without patches and restores it through
                        // the text constructor with the parcelled mode and offset.
                        if(bundle.isEmpty()){
                            return new TextJobRequest(uri, writeBack, text, mode, offset);
                        } else {
                            Map<Long, byte[]> patches = fromBundle(bundle);
                            return new TextJobRequest(uri, writeBack, patches);
                        }
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            uri.writeToParcel(dest, flags);
            ParcelUtils.writeBoolean(dest, writeBack);
            // Text is written as a String, so any CharSequence type is lost and comes back as a
            // String.
            dest.writeString(text == null ? null : text.toString());
            dest.writeInt(mode);
            dest.writeLong(offset);
            dest.writeBundle(toBundle(patches));
        }
    }

    /**
     * Bundle keys must be strings, so each offset key is stored as its decimal text; null patches
     * give an empty bundle.
     */
    static Bundle toBundle(Map<Long, byte[]> patches){
        Bundle b = new Bundle();
        if(patches != null) {
            for (Map.Entry<Long, byte[]> patch :
                    patches.entrySet()) {
                b.putByteArray(patch.getKey().toString(), patches.get(patch.getKey()));
            }
        }
        return b;
    }

    /**
     * Keys are parsed back into a TreeMap so they iterate in numeric order, e.g. "1000000" after
     * "200000", as writePatched needs.
     */
    static Map<Long, byte[]> fromBundle(Bundle bundle){
        Map<Long, byte[]> patches = new TreeMap<>();
        for (String key :
                bundle.keySet()) {
            patches.put(Long.parseLong(key), bundle.getByteArray(key));
        }
        return patches;
    }
}
