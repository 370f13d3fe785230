/*
 * Lets the user pick one sticker image from the app's bundled assets. onCreate reads the category
 * index from the fragment arguments. onCreateView then lists all nine sticker asset folders into
 * path lists, shows the list that category selects in an evenly spaced three-column grid, and
 * attaches a touch listener. On a tap, the path at the tapped position in that same list is opened
 * and decoded into the static selectedBitmap, ImageAssets.stickerSelected is raised, and the host
 * activity finishes with RESULT_OK. The grid and the tap handler both choose their list by
 * category, so the two stay aligned by position.
 */
package app.stickers;

import adapter.StickerAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;

import pelleza.invitationcardmaker.R;
import pelleza.invitationcardmaker.Utils.ImageAssets;
import pelleza.invitationcardmaker.Utils.RecyclerItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows one category of asset stickers in a three-column grid. A tap decodes the chosen file into
 * selectedBitmap, then calls setResult(RESULT_OK) and finish() on its activity.
 */
public final class StickerSelectFragment extends Fragment {


    /**
     * Created only when category is 0 to 8; for any other value it stays null and the grid has no
     * adapter.
     */
    private StickerAdapter adapter;

    /**
     * Static so the decoded image outlives this fragment and its finishing activity; each
     * successful tap replaces it.
     */
    public static Bitmap selectedBitmap;

    private RecyclerView recyclerView;
    // Index of the sticker folder to show, taken from the "array" argument
    int category;
    /**
     * One path list per asset folder, each entry relative to the assets root so AssetManager.open
     * accepts it directly. All nine are filled on every onCreateView, though only the one matching
     * category is shown.
     */
    ArrayList<String> generalStickers;
    ArrayList<String> birthdayStickers;
    ArrayList<String> anniversaryStickers;
    ArrayList<String> engagementStickers;
    ArrayList<String> weddingStickers;
    ArrayList<String> partyStickers;
    ArrayList<String> babyStickers;
    ArrayList<String> reunionStickers;
    ArrayList<String> houseStickers;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_stickerselect, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Three columns, the same count GridSpacingDecoration assumes in its spanCount.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.recyclerView.setLayoutManager(mLayoutManager);
        // 5 dp becomes 5 px at density 1.0 and 15 px at density 3.0 after rounding.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()))));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.generalStickers = new ArrayList<>();
        this.generalStickers.clear();
        try {
            // list returns bare file names inside the folder, so each is prefixed with the folder
            // path; if listing throws, the error is logged and the list stays empty, giving an
            // empty grid for that category.
            String[] all = getResources().getAssets().list("sticker/s_gene");
            if (all != null) {
                for (String st : all) {
                    this.generalStickers.add("sticker/s_gene/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each following block repeats the same listing for its own folder, with the same
        // empty-list fallback.
        this.birthdayStickers = new ArrayList<>();
        this.birthdayStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_bdy");
            if (all != null) {
                for (String st : all) {
                    this.birthdayStickers.add("sticker/s_bdy/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.anniversaryStickers = new ArrayList<>();
        this.anniversaryStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_ani");
            if (all != null) {
                for (String st : all) {
                    this.anniversaryStickers.add("sticker/s_ani/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.engagementStickers = new ArrayList<>();
        this.engagementStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_eng");
            if (all != null) {
                for (String st : all) {
                    this.engagementStickers.add("sticker/s_eng/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.weddingStickers = new ArrayList<>();
        this.weddingStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_wed");
            if (all != null) {
                for (String st : all) {
                    this.weddingStickers.add("sticker/s_wed/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.partyStickers = new ArrayList<>();
        this.partyStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_party");
            if (all != null) {
                for (String st : all) {
                    this.partyStickers.add("sticker/s_party/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.babyStickers = new ArrayList<>();
        this.babyStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_baby");
            if (all != null) {
                for (String st : all) {
                    this.babyStickers.add("sticker/s_baby/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.reunionStickers = new ArrayList<>();
        this.reunionStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_reuni");
            if (all != null) {
                for (String st : all) {
                    this.reunionStickers.add("sticker/s_reuni/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.houseStickers = new ArrayList<>();
        this.houseStickers.clear();
        try {
            String[] all = getResources().getAssets().list("sticker/s_house");
            if (all != null) {
                for (String st : all) {
                    this.houseStickers.add("sticker/s_house/" + st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // category picks the list: 0 generalStickers, 1 birthdayStickers, 2 anniversaryStickers, 3
        // engagementStickers, 4 weddingStickers, 5 partyStickers, 6 babyStickers, 7
        // reunionStickers, 8 houseStickers.
        if (this.category == 0) {
            this.adapter = new StickerAdapter(getActivity(), this.generalStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 1) {
            this.adapter = new StickerAdapter(getActivity(), this.birthdayStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 2) {
            this.adapter = new StickerAdapter(getActivity(), this.anniversaryStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 3) {
            this.adapter = new StickerAdapter(getActivity(), this.engagementStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 4) {
            this.adapter = new StickerAdapter(getActivity(), this.weddingStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 5) {
            this.adapter = new StickerAdapter(getActivity(), this.partyStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 6) {
            this.adapter = new StickerAdapter(getActivity(), this.babyStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 7) {
            this.adapter = new StickerAdapter(getActivity(), this.reunionStickers);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.category == 8) {
            this.adapter = new StickerAdapter(getActivity(), this.houseStickers);
            this.recyclerView.setAdapter(this.adapter);
        }
        // position indexes the list chosen by category, the same list the adapter was built from,
        // so a tap maps to the shown sticker.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                // The asset stream opened by the matching branch, closed once decoded.
                InputStream stream = null;
                try {
                    // Cleared only in the else branch, that is when category falls outside 0..8.
                    boolean loaded = true;
                    if (StickerSelectFragment.this.category == 0) {
                        // Assigning inside the call keeps the opened stream for closing after
                        // decoding; decodeStream returns null when the data is not a decodable
                        // image.
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.generalStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 1) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.birthdayStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 2) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.anniversaryStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 3) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.engagementStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 4) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.weddingStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 5) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.partyStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 6) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.babyStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 7) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.reunionStickers.get(position)));
                    } else if (StickerSelectFragment.this.category == 8) {
                        StickerSelectFragment.selectedBitmap = BitmapFactory.decodeStream(stream = StickerSelectFragment.this.getActivity().getAssets().open(StickerSelectFragment.this.houseStickers.get(position)));
                    } else {
                        loaded = false;
                    }
                    if (loaded) {
                        // The flag lives in ImageAssets and is set here only when a category
                        // branch ran.
                        ImageAssets.stickerSelected = true;
                    }
                    // stream is still null when no branch ran or when open threw before the
                    // assignment.
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after an IOException or an out-of-range category too, so the caller gets
                // RESULT_OK on every path that doesn't throw an unchecked exception.
                StickerSelectFragment.this.getActivity().setResult(Activity.RESULT_OK);
                StickerSelectFragment.this.getActivity().finish();
            }
        }));
        return rootView;
    }


    /**
     * Runs before onCreateView in the fragment lifecycle, so category is set before any list is
     * chosen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "array" key gives 0, and with no arguments category keeps its field
            // default of 0; both fall back to generalStickers.
            this.category = bundle.getInt("array", 0);
        }
    }

    // Equal spacing between grid cells; with includeEdge the outer edges are padded too
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Set only in the constructor, always to true, so getItemOffsets takes the edge branch.
         */
        private boolean includeEdge;
        private int spacing;
        /**
         * Must equal the GridLayoutManager's column count of 3, or the column math assigns the
         * edges to the wrong cells.
         */
        private int spanCount = 3;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the item's adapter position, not from its current child index.
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // Splits spacing so every gap and both outer edges equal spacing. With spacing 15:
                // column 0 gets left 15 and right 5, column 1 gets 10 and 10, column 2 gets 5 and
                // 15; neighbours sum to 5+10 and 10+5, both 15.
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                // Only the first row gets top space; bottom space on every item gives the gaps
                // between rows and below the last one.
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            // Without edges the outer sides get nothing: spacing 15 gives column 0 left 0 and
            // right 10, column 1 left 5 and right 5, column 2 left 10 and right 0; only rows after
            // the first get top spacing.
            outRect.left = (this.spacing * column) / this.spanCount;
            outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }
}
