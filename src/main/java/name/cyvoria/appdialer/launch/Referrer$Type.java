package name.cyvoria.appdialer.launch;

/**
 * Source surface of a launch, carried in Referrer and reported with it.
 */
public enum Referrer$Type {
    APP,
    NOTIFICATION,
    WIDGET,
    HOME_SCREEN
}
