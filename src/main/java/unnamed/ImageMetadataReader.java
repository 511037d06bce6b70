package unnamed;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.avi.AviMetadataReader;
import com.drew.imaging.bmp.BmpMetadataReader;
import com.drew.imaging.eps.EpsMetadataReader;
import com.drew.imaging.ico.IcoMetadataReader;
import com.drew.imaging.mp4.Mp4MetadataReader;
import com.drew.imaging.pcx.PcxMetadataReader;
import com.drew.imaging.png.PngMetadataReader;
import com.drew.imaging.quicktime.QuickTimeMetadataReader;
import com.drew.imaging.raf.RafMetadataReader;
import com.drew.imaging.tiff.TiffMetadataReader;
import com.drew.lang.RandomAccessStreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads metadata embedded with image, returning the results in a {@link Metadata} object.
 */
public class ImageMetadataReader {
    public static Metadata readMetadata(InputStream in)
            throws IOException, OperationException, ImageProcessingException {
        // -1 marks the stream length as unknown.
        return readMetadata(in, -1L);
    }

    /**
     * Reads {@link Metadata} from the data in the specified {@link InputStream}.
     *
     * @param inputStream a stream from which the file data may be read.  The stream must be positioned
     *                    at the beginning of the file's data.
     * @return a populated {@link Metadata} object containing directories of tags with values
     *         and any processing errors.
     * @throws OperationException if the file type is unknown
     * @throws java.io.IOException for general problems reading the file
     */
    public static Metadata readMetadata(InputStream inputStream, long streamLength)
            throws IOException, OperationException, ImageProcessingException {
        // prepare a buffered input stream, allowing mark/reset
        BufferedInputStream bufferedInputStream = inputStream instanceof BufferedInputStream ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream);

        // detect file type
        FileType fileType = FileTypeDetector.detectFileType(bufferedInputStream);
        // Detection must leave the buffered stream at its start. The buffered wrapper is passed on
        // rather than the caller's stream, because bytes it has already buffered are no longer in
        // the original.
        Metadata metadata = readMetadataByFormat(bufferedInputStream, streamLength, fileType);
        // This is added after the format reader for every detected type, including those that
        // produce an empty Metadata.
        metadata.addDirectory(new FileTypeDirectory(fileType));
        return metadata;
    }
    /**
     * This skips detection, so the stream must already be positioned at the start of the file
     * data.
     */
    public static Metadata readMetadataByFormat(InputStream inputStream, long streamLength,
                                                 FileType fileType) throws IOException, OperationException, ImageProcessingException {
        Metadata metadata;
        // Unknown is the only type that throws. Any other type without a case gets an empty
        // Metadata.
        switch (fileType) {
            case Jpeg: {
                metadata = MetadataExtractor.parse((InputStream) inputStream);
                break;
            }
            case Bmp: {
                metadata = BmpMetadataReader.readMetadata(inputStream);
                break;
            }
            case Gif: {
                metadata = MetadataReader.readMetadata(inputStream);
                break;
            }
            case Ico: {
                metadata = IcoMetadataReader.readMetadata(inputStream);
                break;
            }
            case Pcx: {
                metadata = PcxMetadataReader.readMetadata(inputStream);
                break;
            }
            case Png: {
                metadata = PngMetadataReader.readMetadata(inputStream);
                break;
            }
            case Psd: {
                metadata = PsdMetadataReader.readMetadata(inputStream);
                break;
            }
            case Arw:
            case Cr2:
            case Orf:
            case Nef:
            case Rw2:
            // These raw formats share the TIFF reader. streamLength is passed through unchanged,
            // so -1 reaches that reader as well.
            case Tiff: {
                // Read the TIFF-formatted Exif directory
                metadata = TiffMetadataReader.readMetadata(new RandomAccessStreamReader(
                        inputStream,
                        2048,
                        streamLength));
                break;
            }
            case Wav: {
                metadata = InputStreamParser.parse(inputStream);
                break;
            }
            case QuickTime:
                metadata = QuickTimeMetadataReader.readMetadata(inputStream);
                break;
            case Mp4:
                metadata = Mp4MetadataReader.readMetadata(inputStream);
                break;
            case Avi:
                metadata = AviMetadataReader.readMetadata(inputStream);
                break;
            case WebP: {
                metadata = TreeParser.parse(inputStream);
                break;
            }
            case Raf: {
                metadata = RafMetadataReader.readMetadata(inputStream);
                break;
            }
            case Eps: {
                metadata = EpsMetadataReader.readMetadata(inputStream);
                break;
            }
            case Unknown: {
                throw new OperationException("File format could not be determined");
            }
            default: {
                metadata = new Metadata();
            }
        }

        return metadata;
    }
}
