package unnamed;

/**
 * A fragment that names itself; BaseActivity.showFragment uses the name as the fragment's tag.
 */
public interface TitledFragment {

    String getTitle();
}
