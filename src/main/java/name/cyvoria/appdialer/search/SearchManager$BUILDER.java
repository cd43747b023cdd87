package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.ui.IKeyboard;

public class SearchManager$BUILDER {
    private final SearchManager searchManager;
    private IKeyboard keyboard;
    /**
     * Grains build up across all addSeeds calls until build.
     */
    private final ArrayList grains;


    public SearchManager$BUILDER(SearchManager searchManager) {
        this.searchManager = searchManager;
        grains = new ArrayList<>();
    }

    public final SearchManager$BUILDER setKeyboard(IKeyboard keyboard) {
        this.keyboard = keyboard;
        return this;
    }

    public final SearchManager$BUILDER addSeeds(Collection<Seed> src, GenesExtractor extractor) {

        for (Seed seed : src) {

            Set genes = extractor.extractGenes(seed);

            Grain grain = new Grain(seed, genes);

            grains.add(grain);

        }

        return this;
    }

    /**
     * setKeyboard must be called first.
     */
    public final void build() {
        searchManager.dictionary = this.keyboard.createDictionary(grains);
        // The volatile flag is written after dictionary, so a thread that sees indexed as true
        // also sees the new dictionary.
        searchManager.indexed = true;
    }

}
