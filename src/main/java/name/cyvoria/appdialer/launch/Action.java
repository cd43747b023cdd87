/*
 * Lists the actions a launcher can perform on a chosen seed.
 */
package name.cyvoria.appdialer.launch;

public enum Action {
    DEFAULT,
    LAUNCH,
    INFO,
    DELETE,
    EDIT,
    PIN_HOME,
    ON_GOOGLE_PLAY,
    CALL,
    SMS
}
