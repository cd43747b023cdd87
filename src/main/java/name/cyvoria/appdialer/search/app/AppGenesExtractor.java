/*
 * Turns an app into weighted search genes built from its label and package name. The label, with
 * separators removed, gives a gene of weight 100 that records the original label as its source.
 * Each separator-split word after the first gives weight 80, and suffixes starting at case, digit
 * or pinyin boundaries in every word give weight 70. Package segments give weight 30, and the
 * whole set can be converted to pinyin at the end.
 */
package name.cyvoria.appdialer.search.app;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.search.GenesExtractor;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.pipinyin.PiPinyin;

public class AppGenesExtractor implements GenesExtractor {
    private final boolean usePinyin;
    private HashSet ignoredTokens = new HashSet();

    public AppGenesExtractor(boolean usePinyin) {
        this.usePinyin = usePinyin;
        ignoredTokens.add("google");
        ignoredTokens.add("android");
    }

    @Override
    public final Set extractGenes(Seed seed) {
        App app = (App) seed;
        String name = app.getName();
        String pkg = app.getPackageName();
        Set genes = new HashSet();

        String nameClean = name.replaceAll("[ .\\-/]", "");
        Gene nameGene = new Gene(nameClean, 100);
        nameGene.source = name;
        genes.add(nameGene);

        String spaceSplit[] = name.split("[ .\\-/]");
        // Starts at 1 because the first word already begins the joined name, so "Google Maps"
        // gives "GoogleMaps" at 100 and "Maps" at 80.
        for (int i = 1; i < spaceSplit.length; i++) {
            String word = spaceSplit[i];
            Gene gene = new Gene(word, 80);
            genes.add(gene);
        }

        for (String s : spaceSplit) {
            addSplitGenes(s, genes);
        }

        StringTokenizer pkgParts = new StringTokenizer(pkg, ".-");
        // An empty package name has no token, and nextToken then throws NoSuchElementException.
        pkgParts.nextToken(); //skip top-level domain (com,org,...)
        while (pkgParts.hasMoreTokens()) {
            String part = pkgParts.nextToken();
            // For "com.google.android.apps.maps", "com" is skipped, "google" and "android" are
            // ignored, and "apps" and "maps" each become genes of weight 30.
            if (part.length() < 3) continue;
            if (ignoredTokens.contains(part)) continue;

            Gene gene = new Gene(part, 30);
            genes.add(gene);
        }

        return usePinyin ? PinyinConverter.toPinyin(genes) : genes;
    }

    // Adds the word's suffixes that start at a case, digit or pinyin boundary
    private void addSplitGenes(String word, Set genes) {
        char chars[] = word.toCharArray();
        // Starting at 1 and stopping before the last character keeps pre and post in range, and
        // never re-adds the whole word or a one-character suffix.
        for (int i = 1; i < word.length() - 1; i++) {
            char pre = chars[i - 1];
            char c = chars[i];
            char post = chars[i + 1];
            // For "WhatsApp", i=5 finds 'A' after lowercase 's', so "App" is added at weight 70.
            boolean split = Character.isUpperCase(c) && (Character.isLowerCase(pre) || Character.isLowerCase(post));
            split = split || (Character.isDigit(c) && !Character.isDigit(pre)) || (!Character.isDigit(c) && Character.isDigit(pre));
            split = split || (usePinyin && ((PiPinyin.isChinese(c) && !PiPinyin.isChinese(pre)) || (!PiPinyin.isChinese(c) && PiPinyin.isChinese(pre))));
            if (split) {
                Gene gene = new Gene(word.substring(i), 70);
                genes.add(gene);
            }
        }
    }
}
