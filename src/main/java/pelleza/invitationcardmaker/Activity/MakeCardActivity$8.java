package pelleza.invitationcardmaker.Activity;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Storage permission result handler for MakeCardActivity. It acts only when every permission is
 * granted and the option is "1"; anything else is ignored.
 */
final class MakeCardActivity$8
  implements MultiplePermissionsListener
{
  final MakeCardActivity activity;
  final String option;

  MakeCardActivity$8(MakeCardActivity paramMakeCardActivity, String paramString)
  {
    activity = paramMakeCardActivity;
    option = paramString;
  }
  
  @Override
  public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> paramList, PermissionToken paramPermissionToken)
  {
    // Continues the request without showing a rationale.
    paramPermissionToken.continuePermissionRequest();
  }
  
  @Override
  public final void onPermissionsChecked(MultiplePermissionsReport paramMultiplePermissionsReport)
  {
    if ((paramMultiplePermissionsReport.areAllPermissionsGranted()) && (option.equals("1"))) {
      activity.onStoragePermissionGranted();
    }
  }
}
