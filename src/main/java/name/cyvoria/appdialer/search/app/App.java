/*
 * An installed launchable activity used as a search seed, holding its label plus the package and
 * activity that identify it. Equality and hashing use only the package and activity names and
 * ignore the label. Sets of apps therefore hold one entry per component, even after the label
 * changes.
 */
package name.cyvoria.appdialer.search.app;

import name.cyvoria.appdialer.search.Seed;

public class App implements Seed {
    private String mName;
    private String mPackageName;
    private String mActivityName;

    @SuppressWarnings("unused")
    App() {
    }

    public App(String name, String packageName, String  activity) {
        setName(name);
        setPackageName(packageName);
        setActivityName(activity);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;

        // Both names must be non-null, because equals and hashCode call methods on them directly.
        if (!mActivityName.equals(app.mActivityName)) return false;
        return mPackageName.equals(app.mPackageName);

    }

    @Override
    public int hashCode() {
        int result = mPackageName.hashCode();
        result = 31 * result + mActivityName.hashCode();
        return result;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activity) {
        mActivityName = activity;
    }

    /**
     * Rendering an app as text shows its label, not its component.
     */
    @Override
    public String toString() {
        return getName();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
