/*
 * Holds shared byte-source constants and the default codec, and wraps a caller's byte array in a
 * PathResolver.
 */
package unnamed;

import com.google.common.base.Preconditions;

public final class ByteSources {

    private final static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Resolver over the zero-length array, created once when the class loads.
     */
    public final static PathResolver emptySource = new BytePathResolver(ByteSources.EMPTY_BYTES);

    public static final Codec defaultCodec = new CredentialCodec(new CredentialStore());

    /**
     * Кодек, представленный в настоящее время в качестве реализации по умолчанию.
     */
    public static Codec getDefaultCodec() {
        return defaultCodec;
    }

    public static final PathResolver ofBytes(final byte[] bytes) {
        Preconditions.checkNotNull(bytes);
        // A null array fails with NullPointerException and an empty one with
        // IllegalArgumentException, so this method never returns a resolver over zero bytes.
        Preconditions.checkArgument(bytes.length > 0);
        return new BytePathResolver(bytes);
    }
}
