/*
 * Collects the text for one invitation card and hands it to MakeCardActivity as intent extras.
 * onCreate reads the "pos" extra to choose a pair of title and message string arrays, and the
 * arrow buttons step through those arrays in onClick. The date and time fields are filled only
 * through picker dialogs that write formatted text. The continue button plays an animation, then
 * checks all seven fields in order, stores them in fields and opens MakeCardActivity, either at
 * once or after a loading dialog, with one of two preloaded interstitial ads shown over it.
 * onDestroy releases the com.facebook.ads ad and drops any pending delayed launch.
 */
package pelleza.invitationcardmaker.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import pelleza.invitationcardmaker.R;
import app.loader.LoaderDialog;
import app.loader.LoadingDialogBuilder;

import java.util.Calendar;

/**
 * The activity itself handles clicks for the back button and the four arrow buttons; the date,
 * time and continue views get their own anonymous listeners in onCreate.
 */
public class SetUserDataActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton,prevTitleButton,nextTitleButton,prevMessageButton,nextMessageButton,continueButton;
    EditText titleEdit,messageEdit,fromEdit,toEdit,dateEdit,timeEdit,venueEdit;
    /**
     * categoryPos defaults to 0 when the launching intent has no "pos" extra, which selects the
     * general arrays; the picked date and time values are reset to the current moment each time a
     * picker opens.
     */
    int pickedYear,pickedMonth,pickedDay,categoryPos;
    int pickedHour,pickedMinute;
    /**
     * Filled by the category switch in onCreate and read by the arrow handlers; index 0 of each is
     * shown first.
     */
    String[] titles,messages;
    Intent launchIntent;
    /**
     * Positions in titles and messages. They start at 0 to match the text placed in the fields by
     * onCreate and are kept within the array bounds by onClick.
     */
    int titleIndex=0,messageIndex=0;
    /**
     * Trimmed field values captured when the continue animation ends; launchMakeCard reads them
     * later, after a delay, so they must be set before any delayed launch runs.
     */
    String title,message,from,to,date,time,address;
    /**
     * One animation instance is shared by every continue click, and each click attaches a fresh
     * listener to it.
     */
    Animation jumpAnimation;
    // facebook interstitial ad
    InterstitialAd facebookInterstitial;
    /**
     * Created once here and reused for every continue click; onDestroy also dismisses it.
     */
    LoaderDialog progressDialog;
    /**
     * Holds the delayed step to the card screen, so onDestroy can drop it.
     */
    final Handler waitHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuserdata);

        jumpAnimation= AnimationUtils.loadAnimation(this, R.anim.jump);

        progressDialog = new LoaderDialog(this);

        // create the facebook interstitial ad
        facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));

        // The callbacks only log. The delayed launch below asks isAdLoaded directly instead of
        // relying on onAdLoaded.
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });

        // load the ad
        facebookInterstitial.loadAd();


        // The Google Mobile Ads interstitial starts loading as soon as it is created, so the
        // listener below is attached after the first request has been made.
        adInterstitial= new com.google.android.gms.ads.InterstitialAd(this);
        adInterstitial.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new AdListener() {
            // Only onAdClosed does any work, requesting a fresh ad so that a later continue click
            // can show one again; the other callbacks are empty or defer to the superclass.
            public final void onAdFailedToLoad(int errorCode) {
            }

            public final void onAdClosed() {
                // request a new ad
                SetUserDataActivity.this.adInterstitial
                        .loadAd(new AdRequest.Builder().build());
            }

            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public final void onAdOpened() {
            }

            public final void onAdLoaded() {
                super.onAdLoaded();
            }
        });


        // Every id looked up here must exist in activity_setuserdata, or the listener calls below
        // fail on a null view.
        backButton=(ImageView)findViewById(R.id.ivback);
        prevTitleButton=(ImageView)findViewById(R.id.ivprev1);
        nextTitleButton=(ImageView)findViewById(R.id.ivnext1);
        prevMessageButton=(ImageView)findViewById(R.id.ivprev2);
        nextMessageButton=(ImageView)findViewById(R.id.ivnext2);
        titleEdit=(EditText)findViewById(R.id.edttitle);
        messageEdit=(EditText)findViewById(R.id.edtmessage);
        fromEdit=(EditText)findViewById(R.id.edtfrom);
        toEdit=(EditText)findViewById(R.id.edtto);
        dateEdit=(EditText)findViewById(R.id.edtdate);
        timeEdit=(EditText)findViewById(R.id.edttime);
        venueEdit=(EditText)findViewById(R.id.edtvanue);
        continueButton=(ImageView)findViewById(R.id.btncontinue);
        launchIntent=getIntent();
        categoryPos=launchIntent.getIntExtra("pos",0);

        // Only these five views route to onClick; the date, time and continue views are wired
        // separately further down.
        backButton.setOnClickListener(this);
        prevTitleButton.setOnClickListener(this);
        prevMessageButton.setOnClickListener(this);
        nextTitleButton.setOnClickListener(this);
        nextMessageButton.setOnClickListener(this);

        // show default values of array
        Log.e("---catpos",categoryPos+"");

        // Each of the nine cases, 0 to 8, loads its own pair of arrays and shows entry 0 of each,
        // so every array needs at least one entry. Any other position loads no arrays and leaves
        // the fields with their layout text.
        switch (categoryPos){
            case 0:
                titles = getResources().getStringArray(R.array.TitleGeneral);
                messages = getResources().getStringArray(R.array.ContentGeneral);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 1:
                titles = getResources().getStringArray(R.array.TitleBirthday);
                messages = getResources().getStringArray(R.array.ContentBirthday);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 2:
                titles = getResources().getStringArray(R.array.TitleAnniversary);
                messages = getResources().getStringArray(R.array.ContentAnniversary);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 3:
                titles = getResources().getStringArray(R.array.Titleengage);
                messages = getResources().getStringArray(R.array.Contentengage);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 4:
                // marriage
                titles = getResources().getStringArray(R.array.TitleMarriage);
                messages = getResources().getStringArray(R.array.ContentMarriage);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 5:
                // party
                titles = getResources().getStringArray(R.array.Titleparty);
                messages = getResources().getStringArray(R.array.Contentparty);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 6:
                // baby shower
                titles = getResources().getStringArray(R.array.Titlebabyshower);
                messages = getResources().getStringArray(R.array.Contentbabyshower);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 7:
                // reunion
                titles = getResources().getStringArray(R.array.Titlereunion);
                messages = getResources().getStringArray(R.array.Contentreunion);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;

            case 8:
                // house
                titles = getResources().getStringArray(R.array.Titlehouse);
                messages = getResources().getStringArray(R.array.Contenthouse);
                titleEdit.setText(titles[titleIndex]);
                messageEdit.setText(messages[messageIndex]);
                break;
        }

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is copied to a final local so that the inner date listener can write
                // to it.
                final EditText dateField = dateEdit;
                final Calendar calendar = Calendar.getInstance();
                // The dialog is seeded from the current date on every open, not from a date picked
                // earlier.
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(SetUserDataActivity.this,R.style.DialogTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added before formatting.
                        // Single digits get a leading zero, so day 5 becomes "05" and month index
                        // 8 becomes "09", and the text is written as day-month-year.
                        monthOfYear = monthOfYear + 1;
                        String month = String.valueOf(monthOfYear),day = String.valueOf(dayOfMonth);
                        if (month.length() == 1) {
                            month = "0".concat(month);
                        }
                        if (day.length() == 1) {
                            day = "0".concat(day);
                        }

                        dateField.setText(day+"-"+month+"-"+year);
                    }
                }, pickedYear, pickedMonth, pickedDay);
                // The minimum date is set one second before now, so earlier days cannot be picked
                // while today still can.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText timeField = timeEdit;

                final Calendar calendar = Calendar.getInstance();
                pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
                pickedMinute = calendar.get(Calendar.MINUTE);
                // The final false asks for a 12-hour picker, which matches the AM/PM text written
                // by onTimeSet.
                TimePickerDialog timePickerDialog = new TimePickerDialog(SetUserDataActivity.this, R.style.DialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String hourText, minuteText;
                                String am;
                                // Converts the 24-hour value to a 12-hour clock. Hour 0 becomes 12
                                // AM, hour 12 stays 12 PM, hours 1 to 11 are AM, and hours 13 to
                                // 23 lose 12 and are PM, so 13:05 is written as "01:05 PM" and
                                // 0:07 as "12:07 AM".
                                if (hourOfDay <= 12) {

                                    if (hourOfDay == 0) {
                                        hourOfDay = hourOfDay + 12;
                                        am = "AM";
                                    } else if (hourOfDay == 12) {
                                        am = "PM";

                                    } else {
                                        am = "AM";

                                    }

                                } else {
                                    hourOfDay = hourOfDay - 12;
                                    am = "PM";

                                }
                                hourText=String.valueOf(hourOfDay);
                                minuteText=String.valueOf(minute);

                                // Both parts are zero-padded to two digits, so minute 7 becomes
                                // "07".
                                if (hourText.length() == 1) {
                                    hourText = "0".concat(hourText);
                                }
                                if (minuteText.length() == 1) {
                                    minuteText = "0".concat(minuteText);
                                }
                                timeField.setText(hourText+":"+minuteText+" "+am );


                            }
                        }, pickedHour, pickedMinute, false);


                timePickerDialog.show();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The actual work runs in onAnimationEnd, so the jump plays out before any check
                // or navigation happens.
                continueButton.startAnimation(jumpAnimation);
                jumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Values are trimmed, so a field that holds only spaces counts as empty in
                        // the checks below.
                        title = titleEdit.getText().toString().trim();
                        message = messageEdit.getText().toString().trim();
                        from = fromEdit.getText().toString().trim();
                        to = toEdit.getText().toString().trim();
                        date = dateEdit.getText().toString().trim();
                        time = timeEdit.getText().toString().trim();
                        address = venueEdit.getText().toString().trim();

                        // The checks stop at the first empty field, in the order title, message,
                        // from, to, date, time, address. Only that one field gets an error and
                        // focus, and nothing is launched until all seven hold text.
                        if (TextUtils.isEmpty(title)) {
                            titleEdit.setError("Title is required");
                            titleEdit.requestFocus();
                        }
                        else if (TextUtils.isEmpty(message)) {
                            messageEdit.setError("Message is required");
                            messageEdit.requestFocus();
                        } else if (TextUtils.isEmpty(from)) {
                            fromEdit.setError("From is required");
                            fromEdit.requestFocus();
                        } else if (TextUtils.isEmpty(to)) {
                            toEdit.setError("To is required");
                            toEdit.requestFocus();
                        } else if (TextUtils.isEmpty(date)) {
                            dateEdit.setError("Date is required");
                            dateEdit.requestFocus();
                        } else if (TextUtils.isEmpty(time)) {
                            timeEdit.setError("Time is required");
                            timeEdit.requestFocus();
                        } else if (TextUtils.isEmpty(address)) {
                            venueEdit.setError("Address is required");
                            venueEdit.requestFocus();
                        }
                        else {
                            // When CardCategoryActivity's static flag is true, the card screen
                            // opens with no dialog or delay, and the Google interstitial is shown
                            // over it only if it has finished loading.
                            if (CardCategoryActivity.waitingForAd) {
                                Intent launchMake = new Intent(SetUserDataActivity.this, MakeCardActivity.class);
                                launchMake.putExtra("title", title);
                                launchMake.putExtra("msg", message);
                                launchMake.putExtra("from", from);
                                launchMake.putExtra("to", to);
                                launchMake.putExtra("date", date);
                                launchMake.putExtra("time", time);
                                launchMake.putExtra("vanue", address);
                                startActivity(launchMake);
                                // startActivity comes first, so the ad appears above the new
                                // screen; if no ad is loaded, the user simply lands on the card
                                // screen.
                                if (adInterstitial.isLoaded()) {
                                    adInterstitial.show();
                                }
                            }
                            else {

                                // The builder's message is the text the shared loader dialog shows
                                // during the wait.
                                LoadingDialogBuilder loadingDialogBuilder = new LoadingDialogBuilder(SetUserDataActivity.this);
                                loadingDialogBuilder.message = "Please wait...";

                                progressDialog.config = loadingDialogBuilder;
                                // Not cancelable, so back cannot dismiss the dialog during the
                                // delay; only the posted Runnable, or onDestroy, dismisses it.
                                progressDialog.setCancelable(false);

                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                                progressDialog.show();

                                // A null active network, or one that is neither connected nor
                                // connecting, counts as offline.
                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

                                // Online, the dialog stays up for 5000 ms to give the
                                // com.facebook.ads interstitial time to load. Offline, no ad can
                                // load, so the wait is only 1000 ms and no ad is shown.
                                if (isNetworkAvailable) {
                                    waitHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            progressDialog.dismiss();
                                            // Both branches open the card screen. The ad is shown
                                            // only if it has loaded by the time the wait ends, and
                                            // it is shown after the launch so that it covers the
                                            // new screen.
                                            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                                launchMakeCard();
                                                facebookInterstitial.show();
                                            } else {
                                                launchMakeCard();
                                            }
                                        }
                                    }, 5000);
                                } else {
                                    waitHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            progressDialog.dismiss();
                                            launchMakeCard();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Builds the same seven extras as the immediate path in onAnimationEnd, under the same keys
     * ("vanue" included), from the fields stored there. Called only from the delayed runnables,
     * after those fields have been set.
     */
    public final void launchMakeCard() {
        Intent launchCard = new Intent(SetUserDataActivity.this, MakeCardActivity.class);
        launchCard.putExtra("title", title);
        launchCard.putExtra("msg", message);
        launchCard.putExtra("from", from);
        launchCard.putExtra("to", to);
        launchCard.putExtra("date", date);
        launchCard.putExtra("time", time);
        launchCard.putExtra("vanue", address);
        startActivity(launchCard);
    }

    /**
     * The Google interstitial, created in onCreate and shown only on the immediate path of the
     * continue handler.
     */
    public com.google.android.gms.ads.InterstitialAd adInterstitial;

    /**
     * The arrow buttons move one step through the category arrays and never wrap. Prev at index 0
     * and next at the last index do nothing, so with three titles a next press at index 2 leaves
     * the title unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivback:
                onBackPressed();
                break;

            case R.id.ivprev1:
                // The index changes only when a step is possible, so titleIndex stays within 0 to
                // titles.length - 1.
                if(titleIndex!=0) {
                    titleIndex=titleIndex-1;
                    titleEdit.setText(titles[titleIndex]);
                }
                break;

            case R.id.ivnext1:
                // The upper bound is the last index, so the title stops at the final array entry
                // instead of wrapping around to the first.
                if(titleIndex!=titles.length-1) {
                    titleIndex=titleIndex+1;
                    titleEdit.setText(titles[titleIndex]);
                }
                    break;

            case R.id.ivprev2:
                // Same bounds rule as the title arrows, applied to messageIndex and the messages
                // array.
                if(messageIndex!=0) {
                    messageIndex=messageIndex-1;
                    messageEdit.setText(messages[messageIndex]);
                }
                break;

            case R.id.ivnext2:
                if(messageIndex!=messages.length-1) {
                    messageIndex=messageIndex+1;
                    messageEdit.setText(messages[messageIndex]);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The com.facebook.ads interstitial is released here; the Google interstitial gets no
        // matching call in this method.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        // A screen closed during the wait neither opens the card screen nor leaves its dialog.
        waitHandler.removeCallbacksAndMessages(null);
        // Dismisses the shared loader dialog if the screen closes while it is still showing, so it
        // does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
