/*
 * Shows the images saved in the app's folder on external storage in a two-column grid, with an
 * image shown instead of the grid when there are none. The images go into the static
 * AlbumLoader.savedImages list, which is sorted and then reversed into descending natural order
 * before it is handed to AlbumAdapter. After a late permission grant, the same list is reloaded
 * and the adapter is notified. Back starts a new MainActivity, because MainActivity finishes when
 * it opens this screen.
 */
package pelleza.invitationcardmaker.Activity;

import adapter.AlbumAdapter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import pelleza.invitationcardmaker.R;
import pelleza.invitationcardmaker.Utils.AlbumLoader;
import pelleza.invitationcardmaker.Utils.EmptyRecyclerView;

import helpers.AppConfig;

import java.io.File;
import java.util.Collections;

public class MyAlbumActivity
        extends AppCompatActivity
{
  ImageView emptyImage;
  private AlbumLoader albumLoader;
  private ImageView backButton;
  private AlbumAdapter albumAdapter;
  private EmptyRecyclerView albumList;

  @Override
  public void onBackPressed()
  {
    // MainActivity is started and this activity finished before super runs, so the home screen
    // ends up on top.
    startActivity(new Intent(this, MainActivity.class));
    finish();
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_mycreation);
    albumLoader = new AlbumLoader(MyAlbumActivity.this);
    emptyImage = ((ImageView)findViewById(R.id.noimg));
    backButton = ((ImageView)findViewById(R.id.back));
    albumList = ((EmptyRecyclerView)findViewById(R.id.recycler_view));
    // The no-image view is set as the empty view here and set again below; it is the same view
    // both times.
    albumList.setEmptyView(emptyImage);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    albumList.setLayoutManager(layoutManager);
    albumList.setEmptyView(findViewById(R.id.noimg));
    // 5 dp converted to pixels, for example 15 px at density 3.0.
    albumList.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()))));
    albumList.setItemAnimator(new DefaultItemAnimator());
    // Without read permission on API 23+, this only requests it with code 101; the albums are
    // loaded once it is granted, in onRequestPermissionsResult.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED))
    {
      if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, 101);
      }
    }
    else
    {
      AlbumLoader.savedImages.clear();
      // The list is cleared before it is reloaded, so creating the activity again does not add
      // duplicate entries to the static list. The folder is the external storage root plus
      // AppConfig.appFolderName.
      AlbumLoader.loadImages(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.appFolderName + "/"));
    }
    backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        MyAlbumActivity.this.onBackPressed();
      }
    });
    // This also runs while the permission request is pending; the list then holds whatever an
    // earlier load left in it.
    Collections.sort(AlbumLoader.savedImages);
    Collections.reverse(AlbumLoader.savedImages);
    albumAdapter = new AlbumAdapter(MyAlbumActivity.this,AlbumLoader.savedImages);
    albumList.setAdapter(albumAdapter);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The list is reloaded only for request code 101 with the first result granted. A denial
    // leaves the grid as it was.
    if ((requestCode == 101) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      AlbumLoader.savedImages.clear();
      AlbumLoader.loadImages(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.appFolderName + "/"));
      Collections.sort(AlbumLoader.savedImages);
      Collections.reverse(AlbumLoader.savedImages);
      // The adapter holds the same static list, so notifyDataSetChanged is enough to show the
      // reloaded images.
      albumAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      // Each time the activity resumes, the list size decides whether the empty image or the grid
      // is shown.
      if (AlbumLoader.savedImages.size() <= 0)
      {
        emptyImage.setVisibility(View.VISIBLE);
        albumList.setVisibility(View.GONE);
        return;
      }
      emptyImage.setVisibility(View.GONE);
      albumList.setVisibility(View.VISIBLE);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Adds spacing around each grid cell, with spanCount fixed at 2 and includeEdge set to true.
   * Column c gets left = spacing - c*spacing/2 and right = (c+1)*spacing/2. For 15 px that gives
   * column 0 left 15 and right 7, and column 1 left 8 and right 15, so the outer edges are 15 px
   * and the middle gap is 7 + 8 = 15 px. Only the first row gets top spacing; every item gets
   * bottom spacing.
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
