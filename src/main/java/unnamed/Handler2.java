package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.atoms.Atom;
import java.io.IOException;

public abstract class Handler2<T extends Directory> {
    protected Metadata store;
    protected T model;

    /**
     * createModel runs from this constructor before subclass fields are set, so implementations
     * must not read them.
     */
    public Handler2(Metadata store) {
        this.store = store;
        model = createModel();
        store.addDirectory(model);
    }

    /**
     * open stream and process without a prefetched data buffer.
     */
    protected Handler2 open(Atom stream) throws IOException {
        // Passes a null buffer, so every openWith must accept null.
        return openWith(stream, null);
    }

    /**
     * create the metadata model for this handler.
     */
    protected abstract T createModel();

    /**
     * open stream and process with prefetched data buffer.
     */
    protected abstract Handler2 openWith(Atom stream, byte[] prefetchBuffer) throws IOException;

    protected abstract boolean isSupported(Atom needle);

    protected abstract boolean isAllowed(Atom needle);

    public void setValue(String value) {
        model.addError(value);
    }

}
