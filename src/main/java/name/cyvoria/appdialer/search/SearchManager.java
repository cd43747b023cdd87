/*
 * Answers queries against an index built with the nested BUILDER. The builder collects one Grain
 * per seed from a GenesExtractor, has the keyboard turn them into a Dictionary, and then sets the
 * indexed flag. search looks up matching grains, ranks them with PiRank and turns the top results
 * into app or contact launch icons with a highlight range. SearchRequest accumulates the typed
 * query.
 */
package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import name.cyvoria.appdialer.dictionary.Dictionary;
import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.util.Log;
import java.util.Set;
import name.cyvoria.appdialer.ui.IKeyboard;
import android.text.TextUtils;

public class SearchManager {

    private final PiRank piRank;
    Dictionary dictionary;
    /**
     * Volatile, and build assigns dictionary before setting it true, so a search thread that sees
     * true also sees the dictionary.
     */
    volatile boolean indexed = false;

    public SearchManager(PiRank piRank) {

        this.piRank = piRank;
    }

    public final List search(SearchRequest req, int maxResults) {

        // Returns null, not an empty list, when the query is empty or the index is not built yet;
        // callers must handle null.
        if (req.isEmpty()) return null;
        if (!indexed) return null;

        Collection<Grain> result = dictionary.find(req.getQuery());

        List<PiRank.RankItem> rankItems = piRank.rank(result, req.getQuery().length());

        List<LaunchIcon> launchIcons = new ArrayList<>();

        int limit = 0;
        for (PiRank.RankItem rankItem : rankItems) {
            Log.debug("Rank for " + rankItem.seed + " = " + rankItem.score);

            Seed seed = rankItem.seed;

            LaunchIcon launchIcon = null;
            if (seed instanceof App) {
                launchIcon = new AppIcon((App)seed);
            }
            else if (seed instanceof Contact) {
                launchIcon = new ContactIcon((Contact) seed);
            }

            // The first ranked seed that is neither an App nor a Contact ends the loop, so nothing
            // ranked below it is returned.
            if (launchIcon==null)
                break;

            // The highlight starts where the gene's source occurs in the label and spans the query
            // length. Example: source found at 3 with query "22" gives the range 3 to 5.
            int at = launchIcon.getLabel().indexOf(rankItem.gene.source);
            if(at != -1) {
                launchIcon.highlightStart = at;
                launchIcon.highlightEnd = at + req.getQuery().length();
            }

            launchIcons.add(launchIcon);

            limit++;
            // The counter reaches 1 on the first icon, so a maxResults of 0 or less never matches
            // and every icon is returned.
            if (limit == maxResults)
                break;
        }

        return launchIcons;
    }

    public static class BUILDER {
        private final SearchManager searchManager;
        private IKeyboard keyboard;
        private final ArrayList grains;


        public BUILDER(SearchManager searchManager) {
            this.searchManager = searchManager;
            grains = new ArrayList<>();
        }

        public final BUILDER setKeyboard(IKeyboard keyboard) {
            this.keyboard = keyboard;
            return this;
        }

        public final BUILDER addSeeds(Collection<? extends Seed> src, GenesExtractor extractor) {

            for (Seed seed : src) {

                Set genes = extractor.extractGenes(seed);

                Grain grain = new Grain(seed, genes);

                grains.add(grain);

            }

            return this;
        }

        public final void build() {
            // setKeyboard must be called before build, since the keyboard creates the dictionary
            // from the collected grains.
            searchManager.dictionary = this.keyboard.createDictionary(grains);
            searchManager.indexed = true;
        }

    }

    public static class SearchRequest {
        private String query = "";

        public final void clear() {
            this.query = "";
        }

        public final void append(String string) {
            // Typed text is appended to the end of the query; clear resets it to an empty string.
            this.query = this.query + string;
        }

        public final String getQuery() {
            return this.query;
        }

        public final boolean isEmpty() {
            return TextUtils.isEmpty(this.query);
        }
    }
}
