/*
 * Drives the home screen's list of cards. The constructor finds the activity's views and attaches
 * a vertical RecyclerView to an inner Adapter. The select-listener setters store callbacks on that
 * adapter, which hands them to view holders when rows are bound. onShowProgress shows the spinner
 * and hides the list. onRefreshUI does the reverse, then rebuilds the adapter's list of CellStyle
 * markers from a HomeState. The Adapter turns each marker's class into an int view type, that type
 * into a layout and holder, and then binds the data the marker carries.
 */
package com.melvodor.client.android.ui.home;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.entity.HomeServiceKind;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.HomeCommunityInfosResponse;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.networking.data.HomeStyleInfosResponse;
import com.melvodor.client.android.state.HomeState;
import com.melvodor.client.android.ui.home.viewholders.HomeBannersViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeCommunitieViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeCommunitiesViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeMapFindViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeRoomStyleViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeRoomStylesViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeSectionHeaderViewHolder;
import com.melvodor.client.android.ui.home.viewholders.HomeServicesViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds direct references to the screen's widgets, so create it only once the activity's content
 * view is in place.
 */
public class HomePresenter {

    /**
     * Used to look up views, load the button animation, show toasts and build the confirm dialog.
     */
    final Activity context;

    final ImageButton scanButton;

    final RecyclerView recyclerView;

    final ProgressBar progressBar;

    final FloatingActionButton openDoorButton;

    /**
     * Created in setup() during construction, so the listener setters can be called at any time
     * after the constructor returns.
     */
    private Adapter adapter;

    /**
     * findViewById returns null for ids absent from the current content view, so setContentView
     * must already have run on the activity.
     */
    public HomePresenter(Activity context) {
        this.context = context;

        scanButton = (ImageButton) context.findViewById(R.id.scanButton);
        recyclerView = (RecyclerView) context.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) context.findViewById(R.id.progressBar);
        openDoorButton = (FloatingActionButton) context.findViewById(R.id.openDoorButton);

        setup();
    }

    private void setup() {
        // False means the RecyclerView may resize when the adapter's contents change, not only
        // when its parent lays it out.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with an empty cell list, so the list shows no rows until the first
        // onRefreshUI.
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter reads this field when a row is clicked, not when it is bound, so setting it
     * later still affects rows already on screen.
     */
    public void setOnSelectCellStyleListener(OnSelectItemListener<Adapter.CellStyle> onSelectCellStyleListener) {
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    /**
     * Unlike the cell listener, this one and the three setters below are passed into holders
     * inside onBindViewHolder. Rows bound before the call keep the old value until they are bound
     * again.
     */
    public void setOnSelectBannerListener(OnSelectItemListener<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> onSelectBannerListener) {
        adapter.onSelectBannerListener = onSelectBannerListener;
    }

    public void setOnSelectServiceKindListener(OnSelectItemListener<HomeServiceKind> onSelectServiceKindListener) {
        adapter.onSelectServiceKindListener = onSelectServiceKindListener;
    }

    public void setOnSelectStyleInfoListener(OnSelectItemListener<HomeStyleInfosResponse.HomeStyleInfo> onSelectStyleInfoListener) {
        adapter.onSelectStyleInfoListener = onSelectStyleInfoListener;
    }

    public void setOnSelectCommunityInfoListener(OnSelectItemListener<HomeCommunityInfosResponse.HomeCommunityInfo> onSelectCommunityInfoListener) {
        adapter.onSelectCommunityInfoListener = onSelectCommunityInfoListener;
    }

    /**
     * Loads the expand-in animation resource each time it is called and plays it once on the
     * open-door button.
     */
    public void onPopOpenDoorButton() {
        Animation expandIn = AnimationUtils.loadAnimation(context, R.anim.expand_in);
        openDoorButton.startAnimation(expandIn);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the list's layout space, so the screen does not reflow while
     * loading.
     */
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    public void onShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Reverses onShowProgress before rebinding, so the list becomes visible even when the state
     * holds no page info and the old rows stay.
     */
    public void onRefreshUI(HomeState state) {//bind state into recyclerView
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        updateRecyclerViewWithState(state);
    }

    /**
     * Returns early when homePageInfo is null, leaving the previous cells in place. Otherwise the
     * three lists it reads must be non-null, since size() is called on two of them and the banners
     * are stored for binding.
     */
    private void updateRecyclerViewWithState(HomeState state) {
        if (state.homePageInfo == null)
            return;
        List<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> banners = state.homePageInfo.pageInfo.homePageInfo;
        List<HomeStyleInfosResponse.HomeStyleInfo> roomStyles = state.homePageInfo.homeStyleInfos;
        List<HomeCommunityInfosResponse.HomeCommunityInfo> communityInfo = state.homePageInfo.homeCommunityInfos;
        final List<Adapter.CellStyle> cellStyles = new ArrayList<>();

        // The fixed order of adds below is the on-screen order of the home screen, from top to
        // bottom.
        cellStyles.add(new Adapter.Banners(banners));
        cellStyles.add(new Adapter.Services());
        cellStyles.add(new Adapter.MapFind());

        cellStyles.add(new Adapter.SectionRoomStyles());
        // Exactly one room style gets the single full-width card. Any other count, zero included,
        // goes to the list card. For example, 3 styles and 1 community yield Banners, Services,
        // MapFind, SectionRoomStyles, RoomStyles, SectionRecommendCommunities,
        // RecommendCommunitieFull, End: 8 cells.
        if (roomStyles.size() == 1)
            cellStyles.add(new Adapter.RoomStyleFull(roomStyles.get(0)));
        else
            cellStyles.add(new Adapter.RoomStyles(roomStyles));

        cellStyles.add(new Adapter.SectionRecommendCommunities());
        // Same one-versus-many choice as for room styles, applied to the recommended communities.
        if (communityInfo.size() == 1)
            cellStyles.add(new Adapter.RecommendCommunitieFull(communityInfo.get(0)));
        else
            cellStyles.add(new Adapter.RecommendCommunities(communityInfo));

        // Closing row, which gets a plain layout with no binding and no click handling.
        cellStyles.add(new Adapter.End());

        Log.d("~~~~", "cellStyles " + cellStyles.size());
        // Swaps in the whole new list, and notifyDataSetChanged rebinds every row, because no
        // per-item change is computed.
        adapter.cellStyles = cellStyles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a ConfirmDialog around the given event listener, shows it, then sets its text to msg
     * and hides its cancel control with GONE.
     */
    public void onShowConfirmDialog(String msg
            , ConfirmDialog.OnConfirmEvent listener){
        ConfirmDialog dialog = new ConfirmDialog(context, listener);
        dialog.show();
        dialog.setContentText(msg);
        dialog.setCancelVisible(View.GONE);
    }

    /**
     * Each position's CellStyle object decides both its view type and what gets bound. The int
     * constants declared between the marker classes must stay unique and must match in
     * getItemViewType and onCreateViewHolder.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * All five may be null. Only the whole-cell click listener is null-checked here; the
         * others are handed to holders as they are.
         */
        OnSelectItemListener<CellStyle> onSelectCellStyleListener;
        OnSelectItemListener<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> onSelectBannerListener;
        OnSelectItemListener<HomeServiceKind> onSelectServiceKindListener;
        OnSelectItemListener<HomeStyleInfosResponse.HomeStyleInfo> onSelectStyleInfoListener;
        OnSelectItemListener<HomeCommunityInfosResponse.HomeCommunityInfo> onSelectCommunityInfoListener;

        /**
         * A marker interface with no methods, so only the concrete class of each entry matters to
         * the adapter.
         */
        interface CellStyle {

        }

        /**
         * Replaced wholesale by updateRecyclerViewWithState rather than mutated in place.
         */
        List<CellStyle> cellStyles = new ArrayList<>();

        /**
         * Checks the concrete marker class in turn. Because the classes are distinct, the order of
         * the checks does not change the result.
         */
        @Override
        public int getItemViewType(final int position) {
            final CellStyle cellStyle = cellStyles.get(position);
            
            if (cellStyle instanceof Banners) {
                return BANNERS;
            }

            if (cellStyle instanceof Services) {
                return SERVICES;
            }

            if (cellStyle instanceof MapFind) {
                return MAP_FIND;
            }

            if (cellStyle instanceof SectionRoomStyles) {
                return SECTION_ROOM_STYLES;
            }

            if (cellStyle instanceof RoomStyleFull) {
                return ROOM_STYLE_Full;
            }

            if (cellStyle instanceof RoomStyles) {
                return ROOM_STYLES;
            }

            if (cellStyle instanceof SectionRecommendCommunities) {
                return SECTION_RECOMMEND_COMMUNITIES;
            }

            if (cellStyle instanceof RecommendCommunities) {
                return RECOMMEND_COMMUNITIES;
            }

            if (cellStyle instanceof RecommendCommunitieFull) {
                return RECOMMEND_COMMUNITIE_FULL;
            }

            if (cellStyle instanceof End) {
                return END;
            }

            return 10000;
        }

        /**
         * Picks the layout and holder type for a view type. onBindViewHolder's casts depend on
         * this mapping staying in step with getItemViewType.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            int layoutId;
            if (viewType == BANNERS) {
                layoutId = R.layout.item_home_banners;
                viewHolder = new HomeBannersViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == SERVICES) {
                layoutId = R.layout.item_home_services;
                viewHolder = new HomeServicesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == MAP_FIND) {
                layoutId = R.layout.item_home_map_find;
                viewHolder = new HomeMapFindViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            // Both section header types share one layout and holder class. Only the strings passed
            // at bind time tell them apart.
            if (viewType == SECTION_ROOM_STYLES) {
                layoutId = R.layout.item_home_section_header;
                viewHolder = new HomeSectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == ROOM_STYLES) {
                layoutId = R.layout.item_home_room_styles;
                viewHolder = new HomeRoomStylesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == ROOM_STYLE_Full) {
                layoutId = R.layout.item_home_room_style_full;
                viewHolder = new HomeRoomStyleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == SECTION_RECOMMEND_COMMUNITIES) {
                layoutId = R.layout.item_home_section_header;
                viewHolder = new HomeSectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == RECOMMEND_COMMUNITIES) {
                layoutId = R.layout.item_home_communities;
                viewHolder = new HomeCommunitiesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            if (viewType == RECOMMEND_COMMUNITIE_FULL) {
                layoutId = R.layout.item_home_communitie_full;
                viewHolder = new HomeCommunitieViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false), parent.getContext());
            }
            // The end row uses the base RxViewHolder without a context, because nothing is bound
            // to it.
            if (viewType == END) {
                layoutId = R.layout.item_home_end;
                viewHolder = new RxViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false));
            }
            
            return viewHolder;
        }

        /**
         * Dispatches on the same marker class as getItemViewType, so each cast matches the holder
         * created for that position's view type.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CellStyle cellStyle = cellStyles.get(position);
            if (cellStyle instanceof Banners) {
                ((HomeBannersViewHolder) holder).bind(((Banners) cellStyle).banners, onSelectBannerListener);
            }
            else if (cellStyle instanceof Services) {
                ((HomeServicesViewHolder) holder).bind(onSelectServiceKindListener);
            }
            else if (cellStyle instanceof MapFind) {
                ((HomeMapFindViewHolder) holder).bind();
            }
            else if (cellStyle instanceof SectionRoomStyles) {
                ((HomeSectionHeaderViewHolder) holder).bind("热选房型", "热爱生活，不将就", true);
            }
            else if (cellStyle instanceof RoomStyles) {
                ((HomeRoomStylesViewHolder) holder).bind(((RoomStyles) cellStyle).homeStyleInfos, onSelectStyleInfoListener);
            }
            else if (cellStyle instanceof RoomStyleFull) {
                ((HomeRoomStyleViewHolder) holder).bind(((RoomStyleFull) cellStyle).homeStyleInfo);
            }
            else if (cellStyle instanceof SectionRecommendCommunities) {
                ((HomeSectionHeaderViewHolder) holder).bind("为您推荐以下社区", "期待, 与您相寓", true);
            }
            else if (cellStyle instanceof RecommendCommunities) {
                ((HomeCommunitiesViewHolder) holder).bind(((RecommendCommunities) cellStyle).homeCommunityInfos, onSelectCommunityInfoListener);
            }
            else if (cellStyle instanceof RecommendCommunitieFull) {
                ((HomeCommunitieViewHolder) holder).bind(((RecommendCommunitieFull) cellStyle).homeCommunityInfo);
            }
            else {
                // Reached by End and any unknown marker. It returns before the click listener is
                // set, so tapping the end row does nothing.
                return;
            }
            // The anonymous listener captures this position's cellStyle. A recycled holder gets a
            // fresh listener each time it is bound to another marker.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a listener set or cleared after binding
                    // takes effect at once.
                    if (Adapter.this.onSelectCellStyleListener != null) {
                        Adapter.this.onSelectCellStyleListener.onSelect(cellStyle);
                    }
                }
            });
        }

        /**
         * Zero until the first refresh supplies cells.
         */
        public int getItemCount() {
            return cellStyles.size();
        }

        /**
         * View-type ids 0 to 9, each paired with the marker class that follows it.
         */
        final private static int BANNERS = 0;

        /**
         * Carries the banner list as given, without copying it, into the banner holder.
         */
        static class Banners implements CellStyle {
            final List<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> banners;

            Banners(List<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> banners) {
                this.banners = banners;
            }
        }

        final private static int SERVICES = 1;

        static class Services implements CellStyle {
            Services() {
            }
        }

        final private static int MAP_FIND = 2;

        static class MapFind implements CellStyle {
            MapFind() {
            }
        }

        final private static int SECTION_ROOM_STYLES = 3;

        static class SectionRoomStyles implements CellStyle {
            SectionRoomStyles() {
            }
        }

        final private static int ROOM_STYLES = 4;

        /**
         * Used whenever the room style count is not exactly one, so its list may be empty.
         */
        static class RoomStyles implements CellStyle {
            final List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos;

            RoomStyles(List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos) {
                this.homeStyleInfos = homeStyleInfos;
            }
        }

        final private static int ROOM_STYLE_Full = 5;

        /**
         * Wraps the single room style shown as a full card.
         */
        static class RoomStyleFull implements CellStyle {
            final HomeStyleInfosResponse.HomeStyleInfo homeStyleInfo;

            RoomStyleFull(HomeStyleInfosResponse.HomeStyleInfo homeStyleInfo) {
                this.homeStyleInfo = homeStyleInfo;
            }
        }

        final private static int SECTION_RECOMMEND_COMMUNITIES = 6;

        static class SectionRecommendCommunities implements CellStyle {
            SectionRecommendCommunities() {
            }
        }

        final private static int RECOMMEND_COMMUNITIES = 7;

        /**
         * Used whenever the community count is not exactly one, so its list may be empty.
         */
        static class RecommendCommunities implements CellStyle {
            final List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos;

            RecommendCommunities(List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos) {
                this.homeCommunityInfos = homeCommunityInfos;
            }
        }

        final private static int RECOMMEND_COMMUNITIE_FULL = 8;

        /**
         * Wraps the single community shown as a full card.
         */
        static class RecommendCommunitieFull implements CellStyle {
            final HomeCommunityInfosResponse.HomeCommunityInfo homeCommunityInfo;

            RecommendCommunitieFull(HomeCommunityInfosResponse.HomeCommunityInfo homeCommunityInfo) {
                this.homeCommunityInfo = homeCommunityInfo;
            }
        }

        final private static int END = 9;

        /**
         * Always the last cell added by updateRecyclerViewWithState.
         */
        static class End implements CellStyle {
            End() {
            }
        }
    }
}
