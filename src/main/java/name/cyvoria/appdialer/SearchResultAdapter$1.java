package name.cyvoria.appdialer;

import android.view.View;

import name.cyvoria.appdialer.ui.LaunchIcon;

class SearchResultAdapter$1 implements View.OnClickListener {
    final SearchResultAdapter adapter;

    SearchResultAdapter$1(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is the LaunchIcon set during binding. Taps are ignored while no listener is set.
        LaunchIcon icon = (LaunchIcon) view.getTag();
        if (this.adapter.selectedListener != null) {
            this.adapter.selectedListener.onIconSelected(icon);
        }
    }
}
