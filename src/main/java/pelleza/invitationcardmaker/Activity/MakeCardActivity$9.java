package pelleza.invitationcardmaker.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad listener for MakeCardActivity. Load failures are ignored, and no retry is made from
 * onAdFailedToLoad.
 */
final class MakeCardActivity$9
  extends AdListener
{
  final MakeCardActivity activity;

  MakeCardActivity$9(MakeCardActivity paramMakeCardActivity)
  {
    activity = paramMakeCardActivity;
  }
  
  @Override
  public final void onAdFailedToLoad(int paramInt) {}
  
  @Override
  public final void onAdClosed()
  {
    // Passes a freshly built AdRequest to admobAd when this callback fires.
    activity.admobAd.loadAd(new AdRequest.Builder().build());
  }
  
  @Override
  public final void onAdLeftApplication()
  {
    super.onAdLeftApplication();
  }
  
  @Override
  public final void onAdLoaded()
  {
    super.onAdLoaded();
  }
  
  @Override
  public final void onAdOpened() {}
}
