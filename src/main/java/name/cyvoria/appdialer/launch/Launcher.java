/*
 * Performs a given action on one kind of seed, with an optional extra.
 */
package name.cyvoria.appdialer.launch;

import name.cyvoria.appdialer.search.Seed;

public interface Launcher<T extends Seed> {
    void launch(Action action, T seed, Extra extra);
}
