/*
 * Exercises the search pieces directly, without starting the dialer: gene extraction for apps and
 * contacts, the dictionaries that Numpad and Qwerty build, ranking by PiRank, the result
 * rearranger, and SearchManager's highlighting and limit. Helpers turn seeds into Grains with the
 * matching extractor, look a query up in a keyboard's dictionary, and rank what it finds, so most
 * tests follow seed, then Grain, then dictionary, then ranked seeds. Test contacts get their phone
 * numbers through reflection.
 */
package name.cyvoria.appdialer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppGenesExtractor;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactGenesExtractor;
import name.cyvoria.appdialer.search.contacts.ContactId;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.Numpad;
import name.cyvoria.appdialer.ui.Qwerty;
import name.cyvoria.appdialer.ui.SearchResultRearranger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the search rests on, without the app around them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SearchTest {

    static final App MAPS = new App("Maps", "com.google.android.apps.maps", "Maps");
    static final App WHATSAPP = new App("WhatsApp", "com.whatsapp", "Main");
    static final App PLAY_STORE = new App("Play-Store Beta", "com.android.vending", "Store");

    /**
     * Joins text and score, so set equality checks both; two genes with the same text but
     * different scores stay distinct.
     */
    static Set<String> texts(Set<Gene> genes) {
        Set<String> texts = new HashSet<>();
        for (Gene gene : genes) {
            texts.add(gene.text + "=" + gene.score);
        }
        return texts;
    }

    @Test
    public void genesOfAppsAndContacts() {
        AppGenesExtractor apps = new AppGenesExtractor(false);
        // For WhatsApp the whole name scores 100, the later part "App" 70, and the package word
        // 30.
        assertEquals(new HashSet<>(Arrays.asList("WhatsApp=100", "App=70", "whatsapp=30")),
                texts(apps.extractGenes(WHATSAPP)));
        // Separators are dropped from the full name, later words count 80, and the package's
        // "google"/"android" and short parts are left out.
        assertEquals(new HashSet<>(Arrays.asList("PlayStoreBeta=100", "Store=80", "Beta=80", "vending=30")),
                texts(apps.extractGenes(PLAY_STORE)));
        // Maps gets "apps" and "maps" from its package, both at 30, besides the name at 100.
        assertEquals(new HashSet<>(Arrays.asList("Maps=100", "apps=30", "maps=30")),
                texts(apps.extractGenes(MAPS)));

        // Only digits are kept from a number, so "+1 (555) 010-99" becomes 155501099 at 50, and
        // "--" adds no gene. For a contact the later word "Maria" scores 100, as the full name
        // does.
        Contact contact = contact("Anna Maria", "+1 (555) 010-99", "--");
        assertEquals(new HashSet<>(Arrays.asList("AnnaMaria=100", "Maria=100", "155501099=50")),
                texts(new ContactGenesExtractor(false).extractGenes(contact)));
    }

    @Test
    public void numpadFindsSeedsByKeySequencePrefix() {
        Numpad numpad = numpad("ru");
        App cyrillic = new App("Карты", "com.example.karty", "Main");
        App accented = new App("Öffi!", "com.example.oeffi", "Main");
        // "627" is M-A-P on the keypad. "Maps" at 100 and "maps" at 30 both match, yet only one
        // Grain comes back.
        Collection<Grain> maps = find(numpad, "627", MAPS, WHATSAPP, cyrillic, accented);
        assertEquals(1, maps.size());
        // The best-scoring matching gene is the one ranked.
        assertEquals("Maps", maps.iterator().next().getMatchedGene().text);
        // "277" is A-P-P, which reaches WhatsApp through its "App" gene.
        assertEquals(WHATSAPP, find(numpad, "277", MAPS, WHATSAPP).iterator().next().getSeed());
        // Local letters of the additional language, accented letters and characters no key types.
        assertEquals(cyrillic, find(numpad, "42", MAPS, cyrillic).iterator().next().getSeed());
        // "6334" types O-F-F-I, so the umlaut is read as O and the "!" is left out.
        assertEquals(accented, find(numpad, "6334", MAPS, accented).iterator().next().getSeed());
        // Phone numbers are found by their digits, 1 on the 2 key and 0 on the 9 key.
        assertEquals(1, find(numpad, "2555", contact("Bob", "1555")).size());
        // "6278" would need a T after M-A-P, and no gene has one, so nothing is found.
        assertTrue(find(numpad, "6278", MAPS, WHATSAPP).isEmpty());
    }

    @Test
    public void qwertyFindsNeighbouringKeysAsSimilarLetters() {
        Qwerty qwerty = new Qwerty("none");
        // Q at the edge of the row has only W and A as neighbours, while A has Q, W, S and Z.
        assertEquals(Arrays.asList('W', 'A'), qwerty.getNeighbours().get('Q'));
        assertEquals(new HashSet<>(Arrays.asList('Q', 'W', 'S', 'Z')), new HashSet<>(qwerty.getNeighbours().get('A')));
        assertEquals(new HashSet<>(Arrays.asList('Q', 'A', 'Z')), qwerty.getFirstKeys());
        assertEquals(new HashSet<>(Arrays.asList('P', 'L', ',')), qwerty.getLastKeys());

        assertEquals(MAPS, find(qwerty, "MAP", MAPS, WHATSAPP).iterator().next().getSeed());
        // N neighbours M, so "NAP" still reaches Maps. "MAPQ" fails because Q is no neighbour of
        // S.
        assertEquals(MAPS, find(qwerty, "NAP", MAPS, WHATSAPP).iterator().next().getSeed());
        assertTrue(find(qwerty, "MAPQ", MAPS, WHATSAPP).isEmpty());
        // Russian letters sit on the keys of the Russian layout.
        App cyrillic = new App("Карты", "com.example.karty", "Main");
        assertEquals(cyrillic, find(new Qwerty("ru"), "RF", cyrillic).iterator().next().getSeed());
    }

    @Test
    public void rankingOrdersByUseRecencyExactMatchAndAppsOverContacts() {
        StatsManager stats = new StatsManager();
        App camera = new App("Camera", "com.example.camera", "Main");
        App calculator = new App("Calculator", "com.example.calculator", "Main");
        Contact carl = contact("Carl", "123");
        PiRank rank = new PiRank(stats);
        // Same use: apps before the contact, ties by descending name.
        assertEquals(Arrays.asList(camera, calculator, carl), seeds(rank, "22", calculator, camera, carl));
        // "Cam" typed in full: the exact gene lifts Camera.
        Grain exact = new Grain(camera, new HashSet<>(Arrays.asList(new Gene("Cam", 100))));
        List<PiRank.RankItem> items = rank.rank(Arrays.asList(grain(calculator), exact), 3);
        assertEquals(camera, items.get(0).seed);
        // Use count and recency lift a seed.
        Stats used = new Stats(carl);
        used.mUseCount = 5;
        used.lastUseTimestamp = System.currentTimeMillis();
        // The Stats are put straight into the entries map, keyed by seedHash, without going
        // through recordUse.
        stats.getEntries().put(used.seedHash, used);
        // Five uses with a current timestamp outweigh both the apps-first rule and the name order.
        assertEquals(carl, seeds(rank, "22", calculator, camera, carl).get(0));
    }

    @Test
    public void rearrangerKeepsVisibleResultsInPlace() {
        SearchResultRearranger rearranger = new SearchResultRearranger();
        // The first call sets the shown order A, B, C.
        rearranger.rearrange(Arrays.asList("A", "B", "C"));
        // A and C are still present and keep their indices 0 and 2. The new D and E fill the freed
        // slot 1 and then the end, and B, no longer present, is dropped.
        assertEquals(Arrays.asList("A", "D", "C", "E"), rearranger.rearrange(Arrays.asList("C", "D", "A", "E")));
        rearranger.reset();
        // After reset there is no earlier order, so the list comes back as given.
        assertEquals(Arrays.asList("C", "D"), rearranger.rearrange(Arrays.asList("C", "D")));
    }

    @Test
    public void searchHighlightsTheTypedPartAndLimitsResults() {
        SearchManager searchManager = new SearchManager(new PiRank(new StatsManager()));
        // Apps and contacts are added with their own extractors before build, and the keyboard
        // uses no additional language.
        new SearchManager.BUILDER(searchManager).setKeyboard(numpad("none"))
                .addSeeds(Arrays.asList(MAPS, WHATSAPP, new App("Music Player", "com.example.music", "Main")),
                        new AppGenesExtractor(false))
                .addSeeds(Arrays.asList(contact("Anna Schmidt")), new ContactGenesExtractor(false))
                .build();
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        request.append("277");
        List<LaunchIcon> icons = searchManager.search(request, 6);
        assertEquals("WhatsApp", icons.get(0).getName());
        // The highlight is the end-exclusive range of the typed part within the name: "App" runs
        // from 5 to 8 in "WhatsApp".
        assertEquals(5, icons.get(0).highlightStart);
        assertEquals(8, icons.get(0).highlightEnd);
        // The full-name gene of a multi-word name is found in the label with its spaces.
        for (String[] typed : new String[][]{{"687", "Music Player"}, {"2662", "Anna Schmidt"}}) {
            request.clear();
            request.append(typed[0]);
            icons = searchManager.search(request, 6);
            assertEquals(typed[1], icons.get(0).getLabel());
            assertEquals(0, icons.get(0).highlightStart);
            assertEquals(typed[0].length(), icons.get(0).highlightEnd);
        }
        request.clear();
        request.append("2");
        // A limit of 1 caps the results even though "2" matches several seeds.
        assertEquals(1, searchManager.search(request, 1).size());
    }

    static Numpad numpad(String lang) {
        return new Numpad(RuntimeEnvironment.getApplication().getResources(), lang);
    }

    static Contact contact(String name, String... numbers) {
        // The key is built from the name, and the second ContactId argument is the name's length,
        // so each name gives its own key.
        Contact contact = new Contact(new ContactId("key-" + name, name.length()), name);
        for (String number : numbers) {
            try {
                // addPhoneNumber is looked up as a declared method and made accessible. Any
                // reflection failure becomes an AssertionError that fails the test.
                java.lang.reflect.Method add = Contact.class.getDeclaredMethod("addPhoneNumber", String.class);
                add.setAccessible(true);
                add.invoke(contact, number);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return contact;
    }

    static Grain grain(Seed seed) {
        // Any seed that is not an App is treated as a contact.
        Set<Gene> genes = seed instanceof App
                ? new AppGenesExtractor(false).extractGenes(seed)
                : new ContactGenesExtractor(false).extractGenes(seed);
        return new Grain(seed, genes);
    }

    static Collection<Grain> find(IKeyboard keyboard, String query, Seed... seeds) {
        List<Grain> grains = new ArrayList<>();
        for (Seed seed : seeds) {
            grains.add(grain(seed));
        }
        // Only the given seeds go into the dictionary, so the results depend on nothing else.
        return keyboard.createDictionary(grains).find(query);
    }

    static List<Seed> seeds(PiRank rank, String query, Seed... seeds) {
        List<Seed> result = new ArrayList<>();
        // The numpad here uses no additional language, and the query length is passed to rank
        // along with the Grains found.
        for (PiRank.RankItem item : (List<PiRank.RankItem>) rank.rank(find(numpad("none"), query, seeds), query.length())) {
            result.add(item.seed);
        }
        return result;
    }
}
