/*
 * Builds a ViewPager whose page count and titles both come from card_categories, so each category
 * gets one StickerSelectFragment. The only thing the fragment receives is the page index, as its
 * "array" argument.
 */
package pelleza.invitationcardmaker.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import app.stickers.StickerSelectFragment;
import pelleza.invitationcardmaker.R;

/**
 * One page of stickers per card category, in the categories' order. A tap on a sticker returns
 * RESULT_OK to the card maker.
 */
public class StickerActivity extends AppCompatActivity {
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        final String[] titles = getResources().getStringArray(R.array.card_categories);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The arguments go in before the fragment is returned and added, which is the only
                // point where setArguments is allowed.
                Bundle args = new Bundle();
                args.putInt("array", position);
                StickerSelectFragment fragment = new StickerSelectFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
