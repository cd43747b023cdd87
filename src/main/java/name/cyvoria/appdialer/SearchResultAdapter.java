/*
 * Lays out a list of launch icons across pager pages of three icons each, and keeps each page's
 * child views in step with that list. setResults and clearResults replace the list and then call
 * notifyDataSetChanged. That method reuses or inflates up to three item views per page and binds
 * each one's image, name and optional description. It also records which view shows each icon in a
 * map that the icon-load listener shares, so a bitmap that arrives later is written into a view
 * already on screen. Pages are created lazily and cached, so instantiateItem hands the pager the
 * same views the refresh loop filled.
 */
package name.cyvoria.appdialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.AnimatedResultPage;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.ExtIcon;
import name.cyvoria.appdialer.ui.FontManager;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.SearchResultRearranger;
import name.cyvoria.appdialer.util.AnimationHelper;
import name.cyvoria.appdialer.util.Helper;

public class SearchResultAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;

    private final FontManager fontManager;
    private final boolean rippleEnabled;
    private final int rippleRadius;
    final private int appIconSize;
    private final int highlightColor;
    private final SearchResultRearranger rearranger;
    private final IconManager iconManager;

    /**
     * Cached page views indexed by pager position. getPage grows this list on demand and nothing
     * here shrinks it, so page views are reused across refreshes.
     */
    private List pages;

    /**
     * Results in display order: icon j sits on page j / 3 at slot j % 3. Both the refresh loop and
     * the load listener read this list.
     */
    List launchIcons = new ArrayList();
    /**
     * Maps each bound LaunchIcon to the item view showing it. It is cleared and rebuilt on every
     * refresh, so the load listener only reaches views bound in the latest pass.
     */
    Map iconViews = new HashMap();

    OnIconSelectedListener selectedListener;
    private OnRegisterContextMenuListener contextMenuListener;

    public SearchResultAdapter(Context context) {
        this.pages = new ArrayList();
        this.context = context;
        this.fontManager = FontManager.getInstance();
        this.inflater = LayoutInflater.from(this.context);
        this.rippleEnabled = true;
        // Every inflated item's image is forced to this square pixel size.
        this.appIconSize = this.context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        this.rearranger = new SearchResultRearranger();
        this.iconManager = AppDialerApp.getEngine().getIconManager();
        // Field initialisers run before the constructor body, so iconLoadListener is already
        // assigned when it is registered here, even though it is declared below.
        this.iconManager.addListener(this.iconLoadListener);
        this.rippleRadius = this.context.getResources().getDimensionPixelSize(R.dimen.maxRippleRadiusLaunchIcon);
        TypedValue color = new TypedValue();
        // With resolveRefs true, theme references are followed, so color.data holds the final
        // colour used to draw the matched part of each name.
        this.context.getTheme().resolveAttribute(R.attr.launchIconTextColorHighlightedBackground, color, true);
        this.highlightColor = color.data;
    }

    /**
     * Each item view carries its LaunchIcon as its tag, set during the refresh, so a tap forwards
     * that icon. Taps are ignored while no selection listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LaunchIcon icon = (LaunchIcon) view.getTag();
            if (selectedListener != null) {
                selectedListener.onIconSelected(icon);
            }
        }
    };

    /**
     * Each icon whose seed equals the loaded seed gets the bitmap cached on it, and the scan stops
     * at the first such icon that has a bound view, whose image is then updated. Cached bitmaps
     * are reused by the refresh instead of being fetched again.
     */
    private IconManager.OnIconLoadListener iconLoadListener = new IconManager.OnIconLoadListener() {
        @Override
        public final void onIconLoaded(Seed seed, Bitmap bitmap) {
            for (LaunchIcon launchIcon : (List<LaunchIcon>) launchIcons) {
                if (launchIcon.seed.equals(seed)) {
                    launchIcon.bitmap = bitmap;
                    View iconView = (View) iconViews.get(launchIcon);
                    if (iconView != null) {
                        ((ImageView) iconView.findViewById(R.id.app_icon)).setImageBitmap(bitmap);
                        return;
                    }
                }
            }
        }
    };

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Cleared first so the map ends up holding only the views bound in this pass.
        iconViews.clear();
        int count = this.getCount();
        for(int i = 0; i < count; ++i) {
            // three icons per page
            int j = i * 3;
            AnimatedResultPage page = this.getPage(i);
            // Only the first page has animation enabled for its transition.
            page.setAnimationEnabled(i == 0);
            page.beginTransition();
            int k = 0;
            // Example: with 7 icons, page 2 starts at j = 6 with pageEnd 9, but the size check
            // stops the loop after j = 6, so that page keeps one item.
            int pageEnd = j + 3;

            for(; j < pageEnd && j < this.launchIcons.size(); ++j) {
                LaunchIcon launchIcon = (LaunchIcon) this.launchIcons.get(j);
                View iconView = page.getChildAt(k);
                // A missing child at slot k means the page has fewer views than needed, so a new
                // item is inflated and styled once; later refreshes reuse it.
                if(iconView == null) {
                    iconView = this.inflater.inflate(R.layout.launch_app_item, page, false);
                    ImageView imageView = (ImageView)iconView.findViewById(R.id.app_icon);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = layoutParams.height = this.appIconSize;

                    TextView nameView = (TextView)iconView.findViewById(R.id.app_name);
                    TextView descView = (TextView)iconView.findViewById(R.id.app_desc);

                    nameView.setTypeface(this.fontManager.getCondensedTypeface());
                    descView.setTypeface(this.fontManager.getCondensedTypeface());

                    // The background is cast to RippleDrawable, so the item layout's background
                    // must be a ripple.
                    AnimationHelper.setRippleMaxRadius((RippleDrawable) iconView.getBackground(), this.rippleRadius);

                    page.addView(iconView, k);
                }

                ImageView iconImageView = (ImageView)iconView.findViewById(R.id.app_icon);
                TextView nameTextView = (TextView)iconView.findViewById(R.id.app_name);
                TextView descTextView = (TextView)iconView.findViewById(R.id.app_desc);

                // A null entry still gets the tag, click listener and map entry below, but the
                // view keeps whatever it showed before.
                if(launchIcon != null) {
                    if(launchIcon instanceof AppIcon) {
                        // A bitmap already cached on the icon, from an earlier bind or from the
                        // load listener, is reused; otherwise the value from getIcon is stored on
                        // the icon.
                        if (launchIcon.bitmap == null) {
                            launchIcon.bitmap = this.iconManager.getIcon((App)(launchIcon).seed);
                        }
                        iconImageView.setImageBitmap(launchIcon.bitmap);
                        descTextView.setVisibility(View.GONE);
                        nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if(launchIcon instanceof ContactIcon) {
                        ContactIcon contactIcon = (ContactIcon)launchIcon;
                        this.iconManager.displayContactIcon((Contact)contactIcon.seed, iconImageView);
                        // The selected number is shown only for contacts with more than one phone
                        // number; with one or none, the description line is hidden.
                        if(((Contact) contactIcon.seed).getPhoneNumbersCopy().size() > 1) {
                            String selectedPhone = contactIcon.getSelectedPhoneNumber();
                            descTextView.setVisibility(View.VISIBLE);
                            descTextView.setText(selectedPhone);
                        } else {
                            descTextView.setVisibility(View.GONE);
                        }
                        // Contacts get a left drawable for their action, while the app and
                        // extension branches clear it, because a reused view may previously have
                        // shown a contact.
                        nameTextView.setCompoundDrawablesWithIntrinsicBounds(ContactIcon.getActionIcon(contactIcon.getAction()), 0, 0, 0);
                    } else if(launchIcon instanceof ExtIcon) {
                        this.iconManager.displayActionIcon((ExtAction)launchIcon.seed, iconImageView);
                        descTextView.setVisibility(View.GONE);
                        nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // highlightStart and highlightEnd mark the matched span of the name, drawn in
                    // highlightColor.
                    nameTextView.setText(Helper.highlightSpan(launchIcon.getName(), launchIcon.highlightStart, launchIcon.highlightEnd, this.highlightColor));
                }

                iconView.setTag(launchIcon);
                iconView.setOnClickListener(this.clickListener);
                // contextMenuListener is used without a check, so setContextMenuListener must be
                // called before any refresh that has results.
                this.contextMenuListener.onRegisterContextMenu(iconView);
                iconViews.put(launchIcon, iconView);

                ++k;
            }

            // Trims surplus views from the end: a page that held three items and now holds one
            // drops two children.
            while(k < page.getChildCount()) {
                page.removeViewAt(page.getChildCount() - 1);
            }
        }

        // With no results the loop never runs, so page 0 is fetched, or created, and emptied
        // explicitly.
        if(count == 0) {
            this.getPage(0).clearIcons();
        }

        // The base notification comes last, so the pager queries getCount and getItemPosition
        // against pages that are already rebuilt.
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        // Returns the cached page, so the view attached here is the one the refresh loop already
        // filled.
        AnimatedResultPage page = this.getPage(position);
        viewGroup.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View)object);
    }

    @Override
    public final int getCount() {
        if(this.launchIcons == null) {
            return 0;
        } else {
            // Rounds up: 7 icons give 7 / 3 = 2 full pages plus one for the remainder, so 3 pages.
            int pageCount = this.launchIcons.size() / 3;
            if (this.launchIcons.size() % 3 != 0) {
                ++pageCount;
            }

            return pageCount;
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        AnimatedResultPage page = (AnimatedResultPage)object;
        int index = this.pages.indexOf(page);
        // A page at index 1 up to getCount minus 1 keeps its place; page 0 and pages past the end
        // get POSITION_NONE, so the pager removes and re-instantiates them.
        return index > 0 && index < this.getCount()?POSITION_UNCHANGED:POSITION_NONE;
    }

    public final void setResults(List list) {
        // The rearranger sets the display order, and the list it returns becomes launchIcons
        // before the refresh lays it out.
        this.launchIcons = this.rearranger.rearrange(list);
        this.notifyDataSetChanged();
    }

    public final void clearResults() {
        if(this.launchIcons != null) {
            // Emptying the list makes getCount return 0, so the refresh takes its no-results path.
            this.launchIcons.clear();
        }
        this.rearranger.reset();
        this.notifyDataSetChanged();
    }

    private AnimatedResultPage getPage(int i) {
        AnimatedResultPage pageView;
        // List.add(i, ...) below requires i to be at most pages.size(). The refresh loop asks for
        // pages 0, 1, 2 and so on in order, so each new page is appended.
        if(i < this.pages.size()) {
            pageView = (AnimatedResultPage) this.pages.get(i);
        } else {
            pageView = null;
        }

        if(pageView == null) {
            // Inflated without a parent because the pager attaches it later in instantiateItem.
            pageView = (AnimatedResultPage)inflater.inflate(R.layout.result_page, null);
            this.pages.add(i, pageView);
        }

        return pageView;
    }

    public final void setOnIconSelectedListener(OnIconSelectedListener onIconSelectedListener) {
        this.selectedListener = onIconSelectedListener;
    }

    public final void setContextMenuListener(OnRegisterContextMenuListener onRegisterContextMenuListener) {
        this.contextMenuListener = onRegisterContextMenuListener;
    }

    public interface OnIconSelectedListener {

        void onIconSelected(LaunchIcon icon);
    }

    public interface OnRegisterContextMenuListener {

        void onRegisterContextMenu(View view);
    }
}
