/*
 * Turns a contact into weighted search genes. Each display-name word after the first, and the name
 * with separators removed, become genes of weight 100; the joined name records the original name
 * as its source. The digits of each phone number then become genes of weight 50. A contact with no
 * display name yields an empty set, even if it has numbers.
 */
package name.cyvoria.appdialer.search.contacts;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.search.GenesExtractor;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.Seed;

public class ContactGenesExtractor implements GenesExtractor {
    private final boolean usePinyin;

    public ContactGenesExtractor(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    @Override
    public final Set extractGenes(Seed seed) {
        Contact contact = (Contact) seed;
        Set genes = new HashSet();

        String displayName = contact.getDisplayName();
        if (displayName == null) return genes;

        String[] splittedName = displayName.split("[ .\\-/]");
        for (int i = 1; i < splittedName.length; i++) {
            String word = splittedName[i];
            Gene gene = new Gene(word, 100);
            genes.add(gene);
        }

        String nameWithoutSpaces = displayName.replaceAll("[ .\\-/]", "");
        Gene nameGene = new Gene(nameWithoutSpaces, 100);
        nameGene.source = displayName;
        genes.add(nameGene);

        // Conversion runs before the phone genes are added, so numbers never pass through pinyin
        // conversion.
        if (usePinyin) {
            genes = PinyinConverter.toPinyin(genes);
        }
        for (String phone : (List<String>) contact.getPhoneNumbersCopy()) {
            if (phone == null) continue;
            // Keeps digits only, so "+1 (555) 010-0199" becomes "15550100199". A number with no
            // digits is skipped.
            phone = phone.replaceAll("[^0-9]", "");
            if (TextUtils.isEmpty(phone)) continue;
            Gene gene = new Gene(phone, 50);
            genes.add(gene);
        }

        return genes;
    }
}
