/*
 * Opens the Hypnotize list from the home menu, then single entries from it. It checks the grid,
 * the still-picture animation and the gif view, and that a fragment's colouring stops with its
 * view while a recreated view starts zooming again. The helpers share the home field: openList
 * sets it and open reads the fragment in root_home from its fragment manager, so openList must run
 * first.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavel.hypnotizer.fragments.HypnoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hypnotize list and the hypnotize screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HypnotizeTest extends AppTestBase {

    private HomeActivity home;

    private RecyclerView openList() {
        home = launchHome();
        home.findViewById(R.id.hypnotize_btn).performClick();
        // Waits out the menu's one-second slide so the list fragment is in place.
        idle(1100);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Without a measure and layout pass no rows are bound and findViewHolderForAdapterPosition
        // returns null; 4000 px leaves room for all five items in three rows of two.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private View open(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A short idle lets the replacing fragment transaction run.
        idle(100);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.root_home);
        assertTrue(shown instanceof HypnoFragment);
        return shown.getView();
    }

    @Test
    public void listShowsNumberedImagesAndGifsInTwoColumns() {
        RecyclerView list = openList();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // three still pictures and two gif pairs
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("#" + (i + 1), ((TextView) item.findViewById(R.id.name)).getText().toString());
            assertTrue(((ImageView) item.findViewById(R.id.comic_image)).getDrawable() != null);
        }
    }

    @Test
    public void stillPictureSpinsAndZooms() {
        View screen = open(openList(), 0);
        ImageView picture = (ImageView) screen.findViewById(R.id.imageView_hypnoFragment);
        assertEquals(View.VISIBLE, picture.getVisibility());
        idle(500);
        // After 500 ms the picture has turned part way but less than one full turn, and has grown
        // beyond 1.5 times its size.
        assertTrue(picture.getRotation() > 0 && picture.getRotation() < 360);
        assertTrue(picture.getScaleX() > 1.5f);
    }

    @Test
    public void aGoneViewIsNoLongerRecolouredAndARecreatedOneZoomsOn() throws Exception {
        View screen = open(openList(), 0);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.root_home);
        Thread.sleep(2100); // a tick of the colouring thread
        idle(100);

        // Detaching destroys the fragment's view, but the old view object is kept here so its
        // background can still be watched.
        home.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        View background = screen.findViewById(R.id.main_hypno_fragment);
        int color = ((ColorDrawable) background.getBackground()).getColor();
        Thread.sleep(2100); // its last tick
        idle(500);
        assertEquals(color, ((ColorDrawable) background.getBackground()).getColor());

        // Attaching again builds a new view, so the picture is looked up from getView() rather
        // than from the old screen.
        home.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        ImageView picture = (ImageView) shown.getView().findViewById(R.id.imageView_hypnoFragment);
        idle(15_500); // the zoom-in ends and the zoom-out begins
        float scale = picture.getScaleX();
        idle(500);
        // A falling scale shows that the zoom-out phase has started on the new view.
        assertTrue(picture.getScaleX() < scale);
    }

    @Test
    public void gifPlaysInTheGifView() {
        View screen = open(openList(), 3);
        ImageView gif = (ImageView) screen.findViewById(R.id.animatedGifImageView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(((AnimatedImageDrawable) gif.getDrawable()).isRunning());
        // Entry 3 is a gif: the gif view plays it and the still-picture view is removed from
        // layout.
        assertEquals(View.GONE, screen.findViewById(R.id.imageView_hypnoFragment).getVisibility());
    }
}
