package unnamed;

/**
 * A source of data that the SDK reads.
 */
public interface DataSource {
}
