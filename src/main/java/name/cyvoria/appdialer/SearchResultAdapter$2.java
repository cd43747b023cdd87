package name.cyvoria.appdialer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import name.cyvoria.appdialer.icon.IconManager$OnIconLoadListener;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.ui.LaunchIcon;

class SearchResultAdapter$2 implements IconManager$OnIconLoadListener {
    final SearchResultAdapter adapter;

    SearchResultAdapter$2(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onIconLoaded(Seed seed, Bitmap bitmap) {
        // Stores the bitmap on matching icons until one with a bound view is found. That view's
        // image is updated and the search stops.
        for (LaunchIcon launchIcon : (List<LaunchIcon>) this.adapter.launchIcons) {
            // Seed equality decides which icons receive the bitmap.
            if (launchIcon.seed.equals(seed)) {
                launchIcon.bitmap = bitmap;
                View iconView = (View) this.adapter.iconViews.get(launchIcon);
                if (iconView != null) {
                    ((ImageView) iconView.findViewById(R.id.app_icon)).setImageBitmap(bitmap);
                    return;
                }
            }
        }
    }
}
