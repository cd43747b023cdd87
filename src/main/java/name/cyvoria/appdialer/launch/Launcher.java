package name.cyvoria.appdialer.launch;

import name.cyvoria.appdialer.search.Seed;

/**
 * One implementation per seed class; extra may be null, and unhandled actions do nothing.
 */
public interface Launcher {
    void launch(Action action, Seed seed, Extra extra);
}
