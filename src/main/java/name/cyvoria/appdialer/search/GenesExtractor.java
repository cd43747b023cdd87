/*
 * Turns a seed into the set of genes it is indexed by; SearchManager.BUILDER calls it once per
 * seed.
 */
package name.cyvoria.appdialer.search;

import java.util.Set;

public interface GenesExtractor {

    Set extractGenes(Seed seed);
}
