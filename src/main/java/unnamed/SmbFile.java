package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFileOutputStream;

/**
 * An SMB resource named by a path "/host/share/dir/file" (the root "/" is the network). The calls
 * go to the server through jcifs with the login of the server's session.
 */
public class SmbFile extends File {
    /** True when the path is known to be a directory (seen in a listing, or a session root). */
    private final boolean knownDirectory;
    private jcifs.smb.SmbFile remote;

    public SmbFile(String path, boolean knownDirectory) {
        super(path);
        this.knownDirectory = knownDirectory;
    }

    private SmbFile(String path, jcifs.smb.SmbFile remote) {
        this(path, false);
        this.remote = remote;
    }

    /** smb://host/share/dir, with the segments of the path. */
    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder().scheme("smb");
        List<String> segments = segments();
        builder.encodedAuthority(segments.isEmpty() ? "" : segments.get(0));
        for (int i = 1; i < segments.size(); i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }

    private List<String> segments() {
        List<String> segments = new ArrayList<>();
        for (String s : getPath().split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    /** The jcifs file; directories get the trailing slash that jcifs needs to list them. */
    synchronized jcifs.smb.SmbFile remote() throws IOException {
        if (remote == null) {
            SmbSession session = SmbSessionManager.Holder.get().openSession(getUri());
            StringBuilder url = new StringBuilder("smb://");
            for (String segment : segments()) {
                url.append(segment).append('/');
            }
            // The network, a server and a share are always directories.
            boolean dir = knownDirectory || segments().size() <= 2;
            if (!dir && url.charAt(url.length() - 1) == '/') {
                url.setLength(url.length() - 1);
            }
            jcifs.smb.SmbFile f = new jcifs.smb.SmbFile(url.toString(), session.getAuth());
            if (!dir && f.isDirectory()) {
                f = new jcifs.smb.SmbFile(url + "/", session.getAuth());
            }
            remote = f;
        }
        return remote;
    }

    /**
     * A refused login asks for the password of the session's user at the server's root uri
     * (PasswordRequest), any other failure is UriLoadException.
     */
    DocumentFileException failure(IOException e) {
        if (e instanceof SmbAuthException) {
            SmbSession session = SmbSessionManager.Holder.get().getSession();
            return new PasswordRequest(SmbUris.parse(getUri()), session == null ? null : session.getAuth().getUsername());
        }
        return new UriLoadException(getUri(), e);
    }

    /** jcifs' type of the resource (SmbFile.TYPE_WORKGROUP, TYPE_SERVER, TYPE_SHARE, ...). */
    public int getSmbType() {
        try {
            return remote().getType();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean isDirectory() {
        try {
            return remote().isDirectory();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean isFile() {
        try {
            return remote().isFile();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean exists() {
        try {
            return remote().exists();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public long length() {
        try {
            return remote().length();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public long lastModified() {
        try {
            return remote().lastModified();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean delete() {
        try {
            remote().delete();
            return true;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean mkdir() {
        try {
            remote().mkdir();
            return true;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public boolean createNewFile() {
        try {
            remote().createNewFile();
            return true;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /** Renames within the same folder or share. */
    public boolean renameTo(SmbFile dest) {
        try {
            remote().renameTo(dest.remote());
            return true;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public InputStream openInputStream() {
        try {
            return remote().getInputStream();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public OutputStream openOutputStream() {
        try {
            return new SmbFileOutputStream(remote());
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /** The child of the given name; it is looked up on first use. */
    public SmbFile child(String name, boolean directory) {
        return new SmbFile(getPath() + "/" + name, directory);
    }

    public List<SmbFile> listSmbFiles() {
        try {
            List<SmbFile> files = new ArrayList<>();
            String base = "/".equals(getPath()) ? "" : getPath();
            for (jcifs.smb.SmbFile f : remote().listFiles()) {
                String name = f.getName();
                if (name.endsWith("/")) {
                    name = name.substring(0, name.length() - 1);
                }
                files.add(new SmbFile(base + "/" + name, f));
            }
            return files;
        } catch (IOException e) {
            throw failure(e);
        }
    }
}
