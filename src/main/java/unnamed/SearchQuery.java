package unnamed;

import android.os.Bundle;

/**
 * A saved or running search: criteria from SearchFilter over the targets, opened in a panel.
 * Every search carries the SEARCH category.
 */
public class SearchQuery extends CloudAccount {

    public SearchQuery() {
        super(SearchConfig.SearchType.SEARCH);
    }

    public SearchQuery(SearchConfig.SearchType... categories) {
        super(categories);
        addCategory(SearchConfig.SearchType.SEARCH);
    }

    public SearchQuery(Bundle extras) {
        super(extras);
    }
}
