/*
 * Records where a launch came from (app, notification, widget or home screen), with the searched
 * symbols and keyboard, and is passed to analytics with the action.
 */
package name.cyvoria.appdialer.launch;

import java.io.Serializable;

public class Referrer implements Serializable {

    public final Type mType;
    public final String mSearchedSymbols;
    public final String mKeyboard;

    public Referrer(Type type, String searchedSymbols, String keyboard) {
        mType = type;
        mSearchedSymbols = searchedSymbols;
        mKeyboard = keyboard;
    }

    public enum Type {
        APP,
        NOTIFICATION,
        WIDGET,
        HOME_SCREEN
    }
}
