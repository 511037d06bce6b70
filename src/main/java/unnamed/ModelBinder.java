/*
 * Base for binders that each create one metadata directory and add it to the given Metadata in the
 * constructor. Subclasses decide where boxes start and end and parse them, possibly returning
 * another binder. setValue records its value as an error on the directory.
 */
package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import java.io.IOException;

public abstract class ModelBinder<T extends Directory> {

    protected Metadata document;
    protected T model;

    public ModelBinder(Metadata document) {
        this.document = document;
        this.model = createModel();
        document.addDirectory(model);
    }

    protected abstract boolean isStartOf(BoxHeader header);

    protected abstract boolean isEndOf(BoxHeader header);

    protected abstract ModelBinder parseWithBytes(BoxHeader header, byte[] bytes) throws IOException;

    protected ModelBinder parse(BoxHeader header) throws IOException {
        return parseWithBytes(header, null);
    }

    public void setValue(String value) {
        model.addError(value);
    }

    protected abstract T createModel();
}
