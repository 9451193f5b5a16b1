package com.quanorel.sdk.adview;

import ad.exposure.UnderstitialScrollListener;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class handles the view elements offset or alignment depending upon the Understitial type.<br>
 * This will attach a scroll listener to the view. The listener when triggered updates the adCell position.<br>
 * Currently, the supported type are:-
 *  <ol>
 *      <li>{@link RecyclerView}</li>
 *      <li>{@link ScrollView}</li>
 *  </ol>
 */
public final class UnderstitialHandler {

    /**
     * Determines the type of Understitial, for which the listener has to be attached.
     */
    public enum UnderstitialType {
        STANDARD, MINI, UNIVERSAL
    }

    /**
     * Stays true after the first universal resize so the layout params are set only once.
     */
    public boolean layoutResized = false;
    public VisxAdViewContainer container;
    /**
     * viewTop and viewBottom are window coordinates fixed at construction; they are not updated if
     * the scrolling view moves later.
     */
    public int viewTop;
    public int viewBottom;
    public UnderstitialType type;
    public boolean scrollDisabled;
    // Scroll Listeners
    public RecyclerView.OnScrollListener recyclerScrollListener;  // For RecyclerView (Understitial) scroll listeners
    // Compat Android API 22
    public ViewTreeObserver.OnScrollChangedListener scrollChangedListener;   // For ScrollView (Understitial) scroll listeners for API: [<=22]
    // Compat Android API 23
    public View.OnScrollChangeListener scrollChangeListener; // For ScrollView (Understitial) scroll listeners for API: [>=23]

    public UnderstitialHandler(VisxAdViewContainer container, View viewElement, UnderstitialType type, boolean scrollDisabled){
        // Takes the bounds of the scrolling view as it is visible right now; a view not yet laid
        // out gives an empty rect.
        Rect viewBound = DimensionManager.getGlobalRect(viewElement);
        this.viewTop = viewBound.top;
        this.viewBottom = viewBound.bottom;
        this.container = container;
        this.type = type;
        this.scrollDisabled = scrollDisabled;
    }

    /**
     * This should be used to attach scroll listener to a RecyclerView or ScrollView depending upon the type.
     * @param container The adViewContainer, on which the Understitial is attached.
     * @param viewElement The RecyclerView or ScrollView, that holds the adCell
     * @param type This specifies the type of Understitial Animation which has to be performed.
     * @throws RuntimeException This exception is thrown when the attachment to the view is failed.
     */
    public static void attach(VisxAdViewContainer container, View viewElement, UnderstitialType type, boolean scrollDisabled) throws RuntimeException{
        if(container == null || viewElement == null){
            Log.e("Error", "setUnderstitial() Some required property is null");
            throw new RuntimeException("Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value");
        }

        // Create a UnderstitialHandler which stores the min/max location of the viewElement
        UnderstitialHandler understitialHandler = new UnderstitialHandler(container, viewElement, type, scrollDisabled);
        // The handler is stored on the container before the type checks, so it remains set even
        // when attach throws.
        container.setUnderstitialHandler(understitialHandler);

        // Get the View Type [RecyclerView or ScrollView]
        if(viewElement instanceof RecyclerView){
            // If ViewType is RecyclerView, cast to RecyclerView Type
            RecyclerView recyclerView = (RecyclerView) viewElement;

            // If the viewType is RecyclerView, ensure that layoutManager is LinearLayoutManager.
            if(!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)){
                Log.e("RecyclerType", "Unhandled LayoutManager");
                throw new RuntimeException("Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager");
            }

            understitialHandler.recyclerScrollListener = new UnderstitialScrollListener(understitialHandler);

            // Attach the recyclerScrollListener to RecyclerView
            recyclerView.addOnScrollListener(understitialHandler.recyclerScrollListener);
        }
        else if(viewElement instanceof ScrollView){
            // If ViewType is ScrollView, cast to ScrollView Type
            ScrollView scrollView = (ScrollView) viewElement;
            understitialHandler.attachScrollListener(scrollView);
        }
        else{
            Log.e("ViewType", "Unsupported View Type");
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    /**
     * An unsupported view type throws here too, matching attach.
     */
    public void disableUndestitalEffect(View viewElement) {
        // Get the View Type [RecyclerView or ScrollView]
        if(viewElement instanceof RecyclerView){
            // If ViewType is RecyclerView, cast to RecyclerView Type
            RecyclerView recyclerView = (RecyclerView) viewElement;

            if(recyclerScrollListener != null) {
                recyclerView.removeOnScrollListener(recyclerScrollListener);
            }
        }
        else if(viewElement instanceof ScrollView){
            // If ViewType is ScrollView, cast to ScrollView Type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (scrollChangeListener != null) {
                    // This clears any scroll-change listener on the view, not only the one added
                    // here.
                    viewElement.setOnScrollChangeListener(null);
                }
            } else {
                if (scrollChangedListener != null) {
                    viewElement.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                }
            }
        }
        else{
            Log.e("ViewType", "Unsupported View Type");
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    /**
     * Attaches {@link android.view.ViewTreeObserver.OnScrollChangedListener} for api 22 & under and
     * attaches {@link android.view.View.OnScrollChangeListener} for api 23 & up.
     * @param scrollView The ScrollView, which needs to be scrolled.
     */
    public final void attachScrollListener(ScrollView scrollView) {
        // Compat for API LEVEL >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When scrolling is disabled, no level attaches a listener.
            if(!scrollDisabled) {
                scrollChangeListener = (v, scrollX, scrollY, oldX, oldY) -> updatePosition(type);
                scrollView.setOnScrollChangeListener(scrollChangeListener);
            }
        } else if (!scrollDisabled) {
            scrollChangedListener = () -> updatePosition(type);
            // The tree observer fires for scrolls anywhere in the window, not just this
            // ScrollView.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * Updates the visible AdCell view YPosition depending upon the {@link UnderstitialType}.
     * @param type The types which specifies the Animation to be performed.
     */
    public final void updatePosition(UnderstitialType type){
        switch (type){
            case STANDARD:
                applyOffset(false);
                break;
            case MINI:
                if (container != null && container.getChildAt(0) != null) {
                    View listCellAd = container.getChildAt(0);
                    int[] locationOfListItem = new int[2];
                    container.getLocationInWindow(locationOfListItem);
                    int listItemOffset = locationOfListItem[1];
                    Rect currentVisibleRect = new Rect();
                    double visibleAreaPercent = 0;
                    if (container.getGlobalVisibleRect(currentVisibleRect)) {
                        // Compares the visible area of the container with the full area of the ad;
                        // if the ad has a zero dimension, the division gives infinity or NaN.
                        visibleAreaPercent = (double) (currentVisibleRect.height() * currentVisibleRect.width())
                                / (listCellAd.getHeight() * listCellAd.getWidth())
                                * 100;
                    }
                    // A fully visible cell is reset to its natural position.
                    if(visibleAreaPercent >= 100.0){
                        // Set the listCellAd at y= 0
                        listCellAd.setY(0);
                        return;
                    }
                    // If the container is above the top of the view element, keep the ad's top at that top
                    if(listItemOffset - viewTop < 0){
                        // Example: with the container at y 50 and viewTop 100, the ad is shifted
                        // down 50 so it stays pinned to the top.
                        listCellAd.setY(-listItemOffset + viewTop);
                    }
                    // Otherwise keep the ad's bottom at the bottom of the view element
                    else if(listItemOffset <= viewBottom){
                        // Keeps the ad's bottom on viewBottom while the container's top is still
                        // inside the view; below viewBottom the position is left alone.
                        listCellAd.setY(-listItemOffset + viewBottom - listCellAd.getHeight());
                    }
                }
                else {
                    Log.e("Error", "AdView OR Child in AdView is NULL");
                }
                break;
            case UNIVERSAL:
                applyOffset(true);
                break;
        }
    }

    public final void applyOffset(boolean alignCell) {
        // Keep the ad at the top of the view element
        if (container != null && container.getChildAt(0) != null) {
            int[] locationOfListItem = new int[2];
            container.getLocationInWindow(locationOfListItem);
            // Resize the container, set the ad to stick on list view
            if (alignCell && !layoutResized) {
                layoutResized = true;
                // The universal container becomes as tall as the scrolling view, e.g. 1200 - 200 =
                // 1000 px.
                int adViewHeight = viewBottom - viewTop;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        adViewHeight
                );
                container.setLayoutParams(layoutParams);
            }
            int itemOffset = locationOfListItem[1];
            // Offsets the child by the container's window y, so it stays at viewTop on screen.
            container.getChildAt(0).setY(-itemOffset + viewTop);
        }
        else {
            Log.e("Error", "AdView OR Child in AdView is NULL");
        }
    }
}
