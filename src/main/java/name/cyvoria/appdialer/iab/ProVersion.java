/*
 * Build-wide switch that ProHelper.isPro checks before the stored pro state.
 */
package name.cyvoria.appdialer.iab;

public class ProVersion {

    public static boolean proEnabled = true;

}
