package name.cyvoria.appdialer.launch;

import java.io.Serializable;

/**
 * Where a launch came from, with the typed symbols and keyboard; Serializable because it travels
 * inside intents.
 */
public class Referrer implements Serializable {

    public final Referrer$Type mType;
    public final String mSearchedSymbols;
    public final String mKeyboard;

    public Referrer(Referrer$Type type, String searchedSymbols, String keyboard) {
        mType = type;
        mSearchedSymbols = searchedSymbols;
        mKeyboard = keyboard;
    }
}
