package name.cyvoria.appdialer.search;

import android.text.TextUtils;

public class SearchManager$SearchRequest {
    /**
     * Never null; an empty string means no query.
     */
    private String query = "";

    public final void clear() {
        this.query = "";
    }

    public final void append(String string) {
        this.query = this.query + string;
    }

    public final String getQuery() {
        return this.query;
    }

    public final boolean isEmpty() {
        return TextUtils.isEmpty(this.query);
    }
}
