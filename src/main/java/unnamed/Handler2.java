package unnamed;

import java.io.IOException;

public abstract class Handler2<T extends Model> {
    protected Metadata store;
    protected T model;

    /**
     * createModel runs from this constructor before subclass fields are set, so implementations
     * must not read them.
     */
    public Handler2(Metadata store) {
        this.store = store;
        model = createModel();
        store.addModel(model);
    }

    /**
     * open stream and process without a prefetched data buffer.
     */
    protected Handler2 open(Stream stream) throws IOException {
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
    protected abstract Handler2 openWith(Stream stream, byte[] prefetchBuffer) throws IOException;

    protected abstract boolean isSupported(Stream needle);

    protected abstract boolean isAllowed(Stream needle);

    public void setValue(String value) {
        model.setValue(value);
    }

}
