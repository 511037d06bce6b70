package unnamed;

import java.util.Locale;
import java.util.Set;

/**
 * A MIME type split into type and subtype, compared case-insensitively. "*" in either part is a
 * wildcard for matches. A string without '/' keeps it whole as the type with an empty subtype, so
 * parse(s).toString() gives s back.
 */
public class MimeType {
    public static final MimeType WILDCARD = new MimeType("*", "*");
    public static final MimeType DIRECTORY = new MimeType("vnd.android.document", "directory");
    public static final MimeType APK = new MimeType("application", "vnd.android.package-archive");
    public static final MimeType COMPRESS = new MimeType("application", "zip");
    public static final MimeType STREAM = new MimeType("application", "octet-stream");
    /** The type of files whose extension is not known, a plain byte stream. */
    public static final MimeType UNKNOWN = new MimeType("application", "octet-stream");

    public final String type;
    public final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type == null ? "" : type.trim().toLowerCase(Locale.ENGLISH);
        this.subtype = subtype == null ? "" : subtype.trim().toLowerCase(Locale.ENGLISH);
    }

    /** Parses "type/subtype"; parameters after ';' are dropped, and null reads as "". */
    public MimeType(String mime) {
        this(typeOf(mime), subtypeOf(mime));
    }

    public static MimeType parse(String mime) {
        return new MimeType(mime);
    }

    /** The type for the extension of a file name, or UNKNOWN. */
    public static MimeType getMimeType(String fileName) {
        return FileExtensionProvider.getMimeType(FileExtensionProvider.getFileExtension(fileName));
    }

    public static boolean isImage(MimeType mime) {
        return mime != null && "image".equals(mime.type);
    }

    public static boolean isVideo(MimeType mime) {
        return mime != null && "video".equals(mime.type);
    }

    public static boolean isAPK(MimeType mime) {
        return APK.equals(mime);
    }

    /**
     * The name with an extension of mime appended, unless the name's own extension already maps
     * to mime or mime has no known extension. Directories keep their name.
     */
    public static String giveNameExtension(String name, MimeType mime) {
        if (mime == null || DIRECTORY.equals(mime)
                || mime.equals(FileExtensionProvider.getMimeType(FileExtensionProvider.getFileExtension(name)))) {
            return name;
        }
        final Set<String> extensions = FileExtensionProvider.getExtensions(mime);
        return extensions.isEmpty() ? name : name + "." + extensions.iterator().next();
    }

    public String getType() {
        return type;
    }

    public boolean isDirectory() {
        return DIRECTORY.equals(this);
    }

    /**
     * Whether other is covered by this type, where "*" matches any part: "image/*" matches
     * "image/png".
     */
    public boolean matches(MimeType other) {
        if (other == null) {
            return false;
        }
        return ("*".equals(type) || type.equals(other.type))
                && ("*".equals(subtype) || subtype.equals(other.subtype));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MimeType)) {
            return false;
        }
        final MimeType other = (MimeType) o;
        return type.equals(other.type) && subtype.equals(other.subtype);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + subtype.hashCode();
    }

    @Override
    public String toString() {
        return subtype.isEmpty() ? type : type + "/" + subtype;
    }

    private static String typeOf(String mime) {
        final String base = withoutParameters(mime);
        final int slash = base.indexOf('/');
        return slash < 0 ? base : base.substring(0, slash);
    }

    private static String subtypeOf(String mime) {
        final String base = withoutParameters(mime);
        final int slash = base.indexOf('/');
        return slash < 0 ? "" : base.substring(slash + 1);
    }

    private static String withoutParameters(String mime) {
        if (mime == null) {
            return "";
        }
        final int semicolon = mime.indexOf(';');
        return semicolon < 0 ? mime : mime.substring(0, semicolon);
    }
}
