/*
 * Tests the sticker picker. MakeCardActivity's sticker button starts StickerActivity, whose
 * ViewPager holds one StickerSelectFragment per category, chosen by the "array" argument, and a
 * tap in that fragment's grid finishes with RESULT_OK. The pick travels back through the static
 * StickerSelectFragment.selectedBitmap and the ImageAssets.stickerSelected flag, so each round
 * resets the flag first. tap() sends a down and an up at a cell's centre, and page() scrolls the
 * pager and returns the matching fragment's grid.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import app.stickers.StickerSelectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import pelleza.invitationcardmaker.Activity.MakeCardActivity;
import pelleza.invitationcardmaker.Activity.StickerActivity;
import pelleza.invitationcardmaker.Utils.ImageAssets;

public class StickerTest extends AppTestBase {
    /**
     * Dispatches through the grid rather than the cell, so the grid's own touch handling sees a
     * full tap; the up comes 50 ms after the down, well short of a long press.
     */
    static void tap(RecyclerView grid, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static RecyclerView page(StickerActivity stickers, int category) {
        ((ViewPager) stickers.findViewById(R.id.pager)).setCurrentItem(category, false);
        // Jumps to the page without smooth scrolling; idling lets the pager create the fragment
        // before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : stickers.getSupportFragmentManager().getFragments()) {
            // Matches on the "array" argument because the fragment manager also holds the pages
            // beside the current one.
            if (fragment.getArguments().getInt("array") == category) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // Null when no fragment for that category is attached.
        return null;
    }

    @Test
    public void aTapInEachCategoryReturnsItsStickerAndItShowsOnTheCard() throws Exception {
        // Asset folders under sticker/ in category order; category i must read its stickers from
        // folders[i].
        String[] folders = {"s_gene", "s_bdy", "s_ani", "s_eng", "s_wed", "s_party", "s_baby", "s_reuni", "s_house"};
        MakeCardActivity card = CardMakerTest.card();
        for (int category = 0; category < folders.length; category++) {
            ImageAssets.stickerSelected = false;
            card.findViewById(R.id.btnsticker).performClick();
            Intent request = shadowOf(card).getNextStartedActivity();
            StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, request).setup().get();
            RecyclerView grid = page(stickers, category);
            // Each category's grid must list exactly two stickers; the tap hits the second, which
            // must be 2.png.
            assertEquals(2, grid.getAdapter().getItemCount());
            tap(grid, grid.getChildAt(1));

            assertTrue(stickers.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
            assertTrue(ImageAssets.stickerSelected);
            // sameAs compares pixels, so the selected bitmap must be decoded from exactly that
            // asset.
            assertTrue(BitmapFactory.decodeStream(card.getAssets().open("sticker/" + folders[category] + "/2.png")).sameAs(StickerSelectFragment.selectedBitmap));
            // The result is delivered to the card by hand because Robolectric does not link the
            // two activities; the card must then show the same bitmap object.
            shadowOf(card).receiveResult(request, Activity.RESULT_OK, null);
            assertSame(StickerSelectFragment.selectedBitmap, CardMakerTest.shown(card, R.id.cardsticker));
        }
    }

    @Test
    public void aCategoryOutsideTheNineShowsNoSticker() {
        StickerActivity stickers = Robolectric.setupActivity(StickerActivity.class);
        StickerSelectFragment fragment = new StickerSelectFragment();
        Bundle args = new Bundle();
        // Category 9 is one past the last folder index, 8, so the fragment must leave its grid
        // without an adapter instead of failing.
        args.putInt("array", 9);
        fragment.setArguments(args);
        stickers.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNull(((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter());

        // A RESULT_OK while stickerSelected is false must leave the card's sticker view empty and
        // the flag still false.
        ImageAssets.stickerSelected = false;
        MakeCardActivity card = CardMakerTest.card();
        card.findViewById(R.id.btnsticker).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertNull(((android.widget.ImageView) card.findViewById(R.id.cardsticker)).getDrawable());
        assertFalse(ImageAssets.stickerSelected);
    }
}
