package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Maps display paths to internal ones by a fixed prefix, given as UTF-8 bytes.
 */
final class BytePathResolver implements PathResolver {
    private final String prefix;

    BytePathResolver(byte[] bytes) {
        this.prefix = new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toInternalPath(String path) {
        return prefix + path;
    }

    @Override
    public String toDisplayPath(String path) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }
}
