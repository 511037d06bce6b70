package unnamed;

/**
 * Concrete Wrapper with no behaviour of its own beyond taking the Model.
 */
public class SimpleWrapper extends Wrapper {
    public SimpleWrapper(Model model) {
        super(model);
    }
}
