/*
 * Lets the user pick an anniversary frame. Thumbnails from the frame/thumbanniversary assets fill
 * a two-column grid with a layout animation, and the full frames from frame/anniversary are listed
 * into frameFiles. CardFrameAdapter calls onMove with the tapped position, which indexes
 * frameFiles, so thumbnail n stands for entry n of the frame folder listing. The chosen asset path
 * goes back to the caller as the "frame" extra with RESULT_OK.
 */
package pelleza.invitationcardmaker.Activity;

import adapter.CardFrameAdapter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import pelleza.invitationcardmaker.R;

import app.listeners.OnMoveListener;

import java.util.ArrayList;

public class SelectCardActivity
        extends AppCompatActivity implements OnMoveListener
{
  CardFrameAdapter cardAdapter;
  RecyclerView cardList;
  ArrayList<String> cardPaths;
  ArrayList<String> frameFiles;
  Animation jumpAnimation;

  /**
   * Rebuilds frameFiles from one asset folder. list returns bare names, so each is prefixed with
   * the folder: for example "x.png" becomes "frame/anniversary/x.png". On an error the exception
   * is logged, and frameFiles keeps whatever was added before it, possibly nothing.
   */
  private void loadFrameFolder(String folder)
  {
    frameFiles = new ArrayList();
    frameFiles.clear();
    try
    {
      String[] files = getResources().getAssets().list(folder);
      if (files != null)
      {
        int i = files.length;
        int j = 0;
        while (j < i)
        {
          frameFiles.add(folder + "/" + files[j]);
          j += 1;
        }
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Hands the full frame of the tapped thumbnail back to the card maker.
   */
  @Override
  public final void onMove(int position)
  {
    setResult(RESULT_OK, new Intent().putExtra("frame", frameFiles.get(position)));
    finish();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acitvity_selectcard);
    cardList = ((RecyclerView)findViewById(R.id.recycler_view));
    jumpAnimation = AnimationUtils.loadAnimation(this, R.anim.jump2);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    cardList.setLayoutManager(layoutManager);
    // 5 dp converted to pixels.
    cardList.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()))));
    cardPaths = new ArrayList();
    cardPaths.clear();
    try
    {
      // Asset names come back without the folder, so the prefix is added to give the adapter full
      // asset paths.
      String[] thumbs = getResources().getAssets().list("frame/thumbanniversary");
      if (thumbs != null)
      {
        int i = thumbs.length;
        int j = 0;
        while (j < i)
        {
          cardPaths.add("frame/thumbanniversary/" + thumbs[j]);
          j += 1;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_down_to_up);
    cardAdapter = new CardFrameAdapter(this, cardPaths, this);
    cardList.setLayoutAnimation(controller);
    cardList.setAdapter(cardAdapter);
    // Starts the down-to-up animation for the grid's first layout.
    cardList.scheduleLayoutAnimation();
    // This runs after the adapter is set; frameFiles is read only when a thumbnail is tapped.
    loadFrameFolder("frame/anniversary");
  }
  
  /**
   * Same spacing rule as the album grid: two columns with edges included. At density 2.0 the 5 dp
   * spacing is 10 px, so column 0 gets left 10 and right 5, column 1 gets left 5 and right 10, and
   * only the first row gets top spacing.
   */
  public final class GridSpacingItemDecoration
          extends RecyclerView.ItemDecoration
  {
    private boolean includeEdge;
    private int spacing;
    private int spanCount = 2;
    
    public GridSpacingItemDecoration(int spacing)
    {
      this.spacing = spacing;
      includeEdge = true;
    }
    
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
      int position = parent.getChildAdapterPosition(view);
      int column = position % spanCount;
      if (includeEdge)
      {
        outRect.left = (spacing - column * spacing / spanCount);
        outRect.right = ((column + 1) * spacing / spanCount);
        if (position < spanCount) {
          outRect.top = spacing;
        }
        outRect.bottom = spacing;
        return;
      }
      outRect.left = (column * spacing / spanCount);
      outRect.right = (spacing - (column + 1) * spacing / spanCount);
      if (position >= spanCount) {
        outRect.top = spacing;
      }
    }
  }
}
