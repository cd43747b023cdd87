/*
 * Converts each gene's text to pinyin through a shared, lazily created PiPinyin instance. The
 * score and source of each gene are carried over to the new one. release recycles that instance,
 * and the next toPinyin call creates it again.
 */
package name.cyvoria.appdialer.search;

import java.util.HashSet;
import java.util.Set;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.util.Log;
import name.cyvoria.pipinyin.PiPinyin;

public class PinyinConverter {

    static PiPinyin piPinyin;

    public static Set toPinyin(Set<Gene> genes) {

        Set<Gene> pinyinGenes = new HashSet<>();

        for (Gene gene : genes) {
            String src = gene.text;

            // Creation happens only inside the loop, so an empty gene set never creates the
            // converter.
            if (piPinyin==null)
            piPinyin = new PiPinyin(AppDialerApp.getInstance());

            String pinyin = piPinyin.toPinyin(src);

            Log.debug("Pinyin: "+src+"->"+pinyin);

            Gene pinyinGene = new Gene(pinyin, gene.score);
            pinyinGene.source = gene.source;
            pinyinGenes.add(pinyinGene);
        }

        return pinyinGenes;
    }

    public static void release() {
        if(piPinyin != null) {
            piPinyin.recycle();
            piPinyin = null;
        }
    }
}
