/*
 * A card that wires the keyboard renderer and the paged result list to one
 * OnDialerActionsListener, forwarding key, backspace, icon and context-menu events to it.
 * bindKeyboard looks up the pager and page indicator, so it needs the card's children in place. It
 * must run before showResults or clearResults, which use the adapter it creates. The progress bar
 * and the no-results label come from ViewStubs that are inflated on first show and reused after
 * that. The listener is read when each event fires, so it must be set before the first event.
 */
package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import name.cyvoria.appdialer.SearchResultAdapter;
import name.cyvoria.appdialer.SearchResultAdapter.OnIconSelectedListener;
import name.cyvoria.appdialer.SearchResultAdapter.OnRegisterContextMenuListener;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.util.AnimationHelper;

public class Dialer extends CardView {
    /**
     * Null until setListener is called; every forwarding callback dereferences it without a check.
     */
    OnDialerActionsListener listener;
    private LinePageIndicator pageIndicator;
    private ViewPager pager;
    private TextView overlayLabel;
    private SearchResultAdapter resultAdapter;
    private ProgressBar progressBar;

    public Dialer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Dialer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void bindKeyboard(IKeyboard keyboard) {
        pager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (LinePageIndicator) findViewById(R.id.page_indicator);
        resultAdapter = new SearchResultAdapter(getContext());
        resultAdapter.setOnIconSelectedListener(new OnIconSelectedListener() {
            @Override
            public final void onIconSelected(LaunchIcon icon) {
                listener.onIconSelected(icon);
            }
        });
        resultAdapter.setContextMenuListener(new OnRegisterContextMenuListener() {
            @Override
            public final void onRegisterContextMenu(View icon) {
                listener.onRegisterForContextMenu(icon);
            }
        });
        pager.setAdapter(resultAdapter);
        pageIndicator.setViewPager(pager);

        BaseKeyboardRenderer renderer = keyboard.getRenderer();
        // The Kotlin function types declare a Unit result; these callbacks return null for it.
        renderer.setOnKeyClick(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String key) {
                listener.onKeyPressed(key);
                return null;
            }
        });
        renderer.setOnKeyLongClick(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String key) {
                listener.onKeyLongPressed(key);
                return null;
            }
        });
        renderer.setOnClearClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                listener.onBackspacePressed();
                return null;
            }
        });
        renderer.setOnClearLongClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                listener.onBackspaceLongPressed();
                return null;
            }
        });

        // Rendering comes after all four renderer callbacks are set.
        renderer.render(getContext(), this);
    }

    public final void setListener(OnDialerActionsListener listener) {
        this.listener = listener;
    }

    public final void showProgress() {
        if (progressBar == null) {
            // A ViewStub replaces itself when inflated, so it can be found only once; the null
            // check on progressBar limits this lookup to the first call.
            ViewStub stub = (ViewStub) findViewById(R.id.stub_init_progress);
            progressBar = (ProgressBar) stub.inflate().findViewById(R.id.progress_init);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        // Never shown, so there is nothing to hide.
        if (progressBar == null) return;

        progressBar.setVisibility(View.GONE);
    }

    public final void showSearchOverlay() {
        if (overlayLabel == null) {
            ViewStub search_overlay_stub = (ViewStub) findViewById(R.id.stub_search_overlay);
            overlayLabel = (TextView) search_overlay_stub.inflate().findViewById(R.id.lbl_search_overlay);
        }
        overlayLabel.setText(R.string.msg_could_not_find);
        // A new click listener is set on every show and replaces the earlier one.
        overlayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNoResultsClicked();
            }
        });
        AnimationHelper.createRotateAnimator(true, overlayLabel, 0, 300);
    }

    public final void hideSearchOverlay() {
        // The label was never inflated, so there is nothing to animate out.
        if (overlayLabel == null) {
            return;
        }
        AnimationHelper.createRotateAnimator(false, overlayLabel, 1, 400);
    }

    public final void showResults(List results) {
        // Passes a copy of the list so that later changes to the caller's list do not reach the
        // adapter.
        resultAdapter.setResults(new ArrayList(results));
        // Returns to the first page only when there is at least one page.
        if (resultAdapter.getCount() > 0) {
            pager.setCurrentItem(0);
        }
        // Redraws the indicator so that its lines match the new page count.
        pageIndicator.invalidate();
    }

    public final void clearResults() {
        resultAdapter.clearResults();
        pageIndicator.invalidate();
    }
}
