/*
 * Runs the camera screen. It hosts a camera fragment and a preview-overlay fragment, wires the
 * toolbar buttons and the collage and effect pickers, and loads an interstitial ad. Each captured
 * bitmap comes back through onImageCapture into the current collage ci, and the overlay is resized
 * for the next slot. When ci is full, ShareImageActivity is started; on return, an empty collage
 * of the same layout replaces it. The timer countdown runs on worker threads that post every view
 * change through runOnUiThread helpers. The static fields keep their values across recreated
 * instances.
 */
package com.solribex.starcamera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.adapter.CollageAdapter;
import com.solribex.adapter.EffectAdapter;
import com.solribex.camera.CamOverlaySize;
import com.solribex.camera.CamPreviewOverlay;
import com.solribex.camera.CameraFragment;
import com.solribex.collage.Collage;
import com.solribex.collage.CollageInterface;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener,CameraFragment.OnImageCaptureListener{

    private static String TAG=MainActivity.class.getSimpleName();
    /**
     * Static, so one countdown flag is shared by every instance. captureImage sets it before the
     * countdown thread starts, and takePicture clears it on the UI thread, so repeated taps cannot
     * start a second countdown.
     */
    public static boolean isCapturing =false;
    /**
     * Index of the collage layout in use, passed to Collage.getNewFragment. setCollageFrame
     * compares new picks against it, and onActivityResult rebuilds the same layout from it.
     */
    public static int collageId = 1;
    /**
     * Last effect drawable chosen through the effect strip, handed to the adapter when shuffling.
     */
    public static int effectId= R.drawable.lcarme;
    /**
     * Overlay size of the collage slot to be filled next. It is refreshed from ci after each
     * layout change, capture or return from sharing, and then pushed to cpoFragment.
     */
    public static CamOverlaySize cos=CamOverlaySize.CAM_OVERLAY_SIZE_1_1;
    /**
     * Request codes: 4 tags the storage permission request and 5 tags the return from
     * ShareImageActivity, which onActivityResult checks.
     */
    private static final int REQUEST_READ_WRITE_PERMISSION = 4;
    private static final int SHARE_CONTENT = 5;
    private CamPreviewOverlay cpoFragment=null;
    private CameraFragment cameraFragment;
    private TextView timerText,effectText;
    private SeekBar effectSeekbar;
    private ImageButton flashButton,switchCamera,collageButton,captureButton,shuffleButton,effectsButton,overlayButton,timerButton;
    private ImageButton smileButton;
    private RecyclerView collageRecyclerView,effectRecyclerView;
    private Animation animFadeOut,animSlideUp,animSlideDown;
    private MainActivity mContext;
    private LinearLayout layoutBelowCollage,layoutBelowEffects;
    private EffectAdapter effectAdapter;
    private CollageAdapter collageAdapter;
    /**
     * True from the moment ShareImageActivity is started until onResume runs again, so a full
     * collage launches it only once.
     */
    private boolean opened=false;
    /**
     * Collage being filled. Captured bitmaps go into it, and it is handed to ShareImageActivity
     * when full.
     */
    private CollageInterface ci;

    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext=this;

        // The interstitial is loaded once here and shown from onAdLoaded as soon as it is ready.
        // requestNewInterstitial loads another one with a fresh request.
        mInterstitialAd= new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        mainCallMethod();
    }
    /**
     * Shows the ad only once it has loaded, so a call before that does nothing.
     */
    public void displayInterstitial(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
    private void requestNewInterstitial(){
        AdRequest adRequest= new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Order matters. initUI finds the views that the click handlers and later steps use. The
     * camera fragment gets this activity as its capture listener before its transaction is
     * committed.
     */
    private void mainCallMethod()
    {
        initUI();
        initCollageView();
        initEffectView();
        cameraFragment = CameraFragment.newInstance();
        cameraFragment.setImageCaptureListener(this);
        getFragmentManager().beginTransaction().replace(R.id.camera_container, cameraFragment).commit();
        cpoFragment = CamPreviewOverlay.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.preview_overlay_container, cpoFragment).commit();
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // Starts with the layout in collageId, which outlives a recreated activity, and takes the
        // overlay size of its first image as setCollageFrame does.
        ci = Collage.getNewFragment(collageId);
        cos= ci.getCurrentOverLaySize();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared on each resume, including the return from ShareImageActivity, so the next full
        // collage can open the share screen again.
        opened =false;
    }
    /**
     * Builds the horizontal effect strip. A tap passes the effect's drawable id to
     * setEffectImgResource, which applies it with the current seek bar alpha.
     */
    public void initEffectView()
    {
        effectRecyclerView = (RecyclerView) findViewById(R.id.effects_view);
        effectRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(llm);

        effectAdapter = new EffectAdapter(this);
        effectAdapter.setListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos,int resId)
            {
                setEffectImgResource(resId);
            }
        });
        effectRecyclerView.setAdapter(effectAdapter);

    }
    /**
     * Builds the horizontal collage strip. A tap hands the position to setCollageFrame as the
     * layout index and shows the tapped item's drawable on the collage button.
     */
    public void initCollageView()
    {
        collageRecyclerView = (RecyclerView) findViewById(R.id.collage_view);
        collageRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        collageRecyclerView.setLayoutManager(llm);

        collageAdapter = new CollageAdapter(this);
        collageAdapter.setListener(new CollageAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos, int id)
            {
                setCollageFrame(pos);
                collageButton.setBackgroundResource(id);
            }
        });
        collageRecyclerView.setAdapter(collageAdapter);
    }
    /**
     * Finds the toolbar views and routes their clicks to onClick, together with both close handles
     * of each panel.
     */
    public void initUI()
    {
        timerText = (TextView)findViewById(R.id.timer_text);
        effectText = (TextView)findViewById(R.id.effect_text);
        flashButton = (ImageButton)findViewById(R.id.btn_flash);
        switchCamera= (ImageButton)findViewById(R.id.btn_switch_camera);
        collageButton = (ImageButton)findViewById(R.id.btn_collage);
        captureButton = (ImageButton)findViewById(R.id.btn_capture);
        shuffleButton = (ImageButton)findViewById(R.id.btn_shuffle);
        effectsButton = (ImageButton)findViewById(R.id.btn_effects);
        overlayButton = (ImageButton)findViewById(R.id.btn_overlay);
        smileButton = (ImageButton)findViewById(R.id.btn_smile);
        timerButton = (ImageButton)findViewById(R.id.btn_timer);

        flashButton.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);

        layoutBelowCollage = (LinearLayout)findViewById(R.id.layout_below_collage);
        layoutBelowEffects = (LinearLayout)findViewById(R.id.layout_below_effects);

        findViewById(R.id.layout_collage_down).setOnClickListener(this);
        findViewById(R.id.layout_effects_down).setOnClickListener(this);
        findViewById(R.id.btn_collage_down).setOnClickListener(this);
        findViewById(R.id.btn_effects_down).setOnClickListener(this);

        effectSeekbar = (SeekBar)findViewById(R.id.effect_seekbar);
        // The progress is set to 50 before the listener is attached because cameraFragment is
        // still null while initUI runs; a listener already in place would pass this change to
        // setAlphaValue on it.
        effectSeekbar.setProgress(50);
        effectSeekbar.setOnSeekBarChangeListener(getSeekbarListener());

    }
    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id; ids not listed are ignored.
        switch(v.getId())
        {
            case R.id.btn_flash:
                // Flash cycling is attempted only when the camera reports flash support; otherwise
                // a short toast explains why nothing changed.
                if(cameraFragment.hasFlashSupport())
                {
                    switchFlashMode();
                }
                else
                    Toast.makeText(this,"Camera doesn't Support Flash.",Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_switch_camera:
                swapCamera();
                break;

            case R.id.btn_overlay:
                // The flag returned by setOverlayVisibility picks the button image: true shows the
                // active one, false the faded one.
                if(cameraFragment.setOverlayVisibility()){
                    overlayButton.setBackgroundResource(R.drawable.overlay_active);
                }
                else
                {
                    overlayButton.setBackgroundResource(R.drawable.overlay_fade);
                }
                break;

            case R.id.btn_smile:
                changeSmileEffect();
                break;

            case R.id.btn_timer:
                changeTimerText();
                break;

            case R.id.btn_collage:
                layoutBelowCollage.setVisibility(View.VISIBLE);
                layoutBelowCollage.startAnimation(animSlideUp);
                break;

            case R.id.btn_capture:
                // Capturing needs write access to external storage. Without it, the permission
                // flow starts instead and the tap takes no picture.
                if(hasReadWritePermission()) {
                    captureImage();
                } else {
                    requestReadWritePermission();
                }
                break;

            case R.id.btn_shuffle:
                effectAdapter.shuffleEffects(effectId);
                break;

            case R.id.btn_effects:
                layoutBelowEffects.setVisibility(View.VISIBLE);
                layoutBelowEffects.startAnimation(animSlideUp);
                break;

            case R.id.layout_collage_down:
            case R.id.btn_collage_down:
                layoutBelowCollage.startAnimation(animSlideDown);
                layoutBelowCollage.setVisibility(View.GONE);
                break;

            case R.id.layout_effects_down:
            case R.id.btn_effects_down:
                layoutBelowEffects.startAnimation(animSlideDown);
                layoutBelowEffects.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Below API 23 (M), storage permission is granted at install, so this returns true without
     * asking. From M on, the runtime grant is checked.
     */
    public boolean hasReadWritePermission()
    {
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Acts only from API 23 on. When the system says a rationale should be shown, a non-cancelable
     * dialog explains it: OK asks again with code 4, and EXIT closes the activity. Otherwise the
     * system prompt is shown directly.
     */
    private void requestReadWritePermission()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final Activity activity= this;
                AlertDialog errDialog = new AlertDialog.Builder(this)
                        .setTitle("Permission Request")
                        .setMessage(getResources().getString(R.string.request_read_write_permission))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            @TargetApi(Build.VERSION_CODES.M) public void onClick(DialogInterface dialog, int which)
                            {
                                requestPermissions(new String[]
                                        {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE_PERMISSION);
                            }
                        }).setNegativeButton("EXIT", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        activity.finish();
                                    }
                                }
                        ).create();
                errDialog.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE_PERMISSION);
            }
        }
    }
    /**
     * Acts only when the camera fragment reports a front camera. Otherwise it shows a message
     * dialog whose OK handler is empty; the dialog closes itself when the button is pressed.
     */
    private void swapCamera()
    {
        if (cameraFragment.hasFrontFacingCamera())
        {
            // Switching camera replaces the whole camera fragment. The static lensFacing is flipped
            // before the transaction commits, so the new fragment can open the other lens when it
            // starts.
            cameraFragment = CameraFragment.newInstance();
            cameraFragment.isOpeningActivity =true;
            cameraFragment.setImageCaptureListener(this);

            if(CameraFragment.lensFacing==CameraCharacteristics.LENS_FACING_FRONT)
                CameraFragment.lensFacing=CameraCharacteristics.LENS_FACING_BACK;
            else
                CameraFragment.lensFacing=CameraCharacteristics.LENS_FACING_FRONT;

            getFragmentManager().beginTransaction().replace(R.id.camera_container, cameraFragment).commit();


        }
        else
        {
            new AlertDialog.Builder(this)
                    .setMessage("No other Camera Found!!!")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }
                    }).create().show();
        }
    }
    /**
     * The button's tag holds the current flash state and drives a three-step cycle: auto, then
     * always, then never, then auto again. Each step sends the next mode to the camera and swaps
     * the icon. A tag other than these three strings changes nothing.
     */
    private void switchFlashMode()
    {
        String tag=flashButton.getTag().toString();

        if("autoMode".equals(tag))
        {
            cameraFragment.setFlashMode(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            flashButton.setTag("alwaysMode");
            flashButton.setBackgroundResource(R.drawable.f_always);

        }
        else if("alwaysMode".equals(tag))
        {
            cameraFragment.setFlashMode(CameraMetadata.FLASH_MODE_OFF);
            flashButton.setTag("neverMode");
            flashButton.setBackgroundResource(R.drawable.f_never);
        }
        else if("neverMode".equals(tag))
        {
            cameraFragment.setFlashMode(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            flashButton.setTag("autoMode");
            flashButton.setBackgroundResource(R.drawable.f_auto);
        }
    }
    /**
     * The text of timerText is the timer setting that captureImage reads. This cycle of OFF, 2, 5
     * and back to OFF writes it through showTimerText, which also flashes the new value briefly.
     * Any other text matches no branch and changes nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void changeTimerText()
    {
        String tt=timerText.getText().toString();
        if(tt.equals("OFF"))
        {
            showTimerText(timerText, "2");
            timerButton.setBackgroundResource(R.drawable.timer2);
        }
        else if(tt.equals("2"))
        {
            showTimerText(timerText, "5");
            timerButton.setBackgroundResource(R.drawable.timer5);
        }
        else if(tt.equals("5"))
        {
            showTimerText(timerText, "OFF");
            timerButton.setBackgroundResource(R.drawable.timer);
        }
    }
    /**
     * Steps through white balance fluorescent, shade and twilight, then an effect-mode-off
     * session, choosing the step by comparing cameraFragment.value. CONTROL_EFFECT_MODE_OFF and
     * CONTROL_AWB_MODE_OFF are both 0, so a value of 0 matches the first branch and the cycle
     * starts again at fluorescent. A value matching none of the four leaves everything unchanged.
     */
    private void changeSmileEffect()
    {
        if(cameraFragment.value==CaptureRequest.CONTROL_AWB_MODE_OFF)
        {
            cameraFragment.createCameraPreviewSession(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
            smileButton.setBackgroundResource(R.drawable.auto1);
        }
        else if(cameraFragment.value==CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT)
        {
            cameraFragment.createCameraPreviewSession(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_SHADE);
            smileButton.setBackgroundResource(R.drawable.auto2);
        }
        else if(cameraFragment.value==CaptureRequest.CONTROL_AWB_MODE_SHADE)
        {
            cameraFragment.createCameraPreviewSession(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_TWILIGHT);
            smileButton.setBackgroundResource(R.drawable.auto3);
        }
        else if(cameraFragment.value==CaptureRequest.CONTROL_AWB_MODE_TWILIGHT)
        {
            cameraFragment.createCameraPreviewSession(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF);
            smileButton.setBackgroundResource(R.drawable.auto);
        }
    }
    /**
     * Shows a value briefly. The outer runnable starts a worker thread, which posts the text,
     * visibility and fade animation to the UI thread. It then sleeps 500 ms off the UI thread and
     * posts the hide. The countdown thread calls this too, which is why every view change goes
     * through the runOnUiThread helpers.
     */
    public void showTimerText(final TextView tv ,final String t)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Thread timerdisp = new Thread(){
                    @Override
                    public void run() {
                        try{
                            mContext.setText(tv, t);
                            mContext.setTextViewVisibility(tv, View.VISIBLE);
                            mContext.startAnimation(tv, animFadeOut);
                            sleep(500);
                            mContext.setTextViewVisibility(tv, View.GONE);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                timerdisp.start();
            }

        });
    }
    /**
     * Posts the change to the UI thread, so it can be called from the countdown and display
     * threads.
     */
    private void setText(final TextView tv, final String s)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                tv.setText(s);
            }
        });
    }
    /**
     * Posted like setText. A GONE request also clears the view's animation in the same runnable
     * before hiding it.
     */
    private void setTextViewVisibility(final TextView tv, final int v)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(v==View.GONE)
                    tv.clearAnimation();
                tv.setVisibility(v);
            }
        });
    }
    /**
     * Posted like setText so worker threads can start the fade.
     */
    private void startAnimation(final TextView tv, final Animation anim)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                tv.startAnimation(anim);
            }
        });
    }
    /**
     * Runs when the countdown reaches zero. Besides taking the picture, it puts back the timer
     * setting because the countdown left a digit in timerText. With setting 5 the text ends at 0
     * and is reset to 5, so the next capture and changeTimerText read the setting again. Clearing
     * isCapturing then allows the next countdown.
     */
    public void takePicture(final String tt)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                cameraFragment.takePicture();
                setText(timerText, tt);
                isCapturing =false;
            }
        });

    }
    /**
     * OFF captures at once. Otherwise the text is the countdown length in seconds, and a tap while
     * a countdown runs is ignored.
     */
    private void captureImage()
    {
        final String tt=timerText.getText().toString();

        if(!tt.equals("OFF")) {
            if(!isCapturing)
            {
                // run shows the current count, sleeps one second, then either shoots or decrements
                // and calls itself. With setting 2 it shows 2, 1 and 0 a second apart, and the
                // picture is taken about three seconds after the tap; the recursion goes setting
                // plus one calls deep.
                Thread timerdisp = new Thread() {
                    int time=Integer.parseInt(tt);
                    @Override
                    public void run() {
                        try {
                            showTimerText(timerText, String.valueOf(time));
                            sleep(1000);
                            if(time==0)
                                takePicture(tt);
                            else
                            {
                                time--;
                                run();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Set before start, so a second tap during the countdown finds it true and does
                // nothing.
                isCapturing =true;
                timerdisp.start();
            }

        }
        else
            cameraFragment.takePicture();
    }
    /**
     * Applies the effect and at once reapplies the seek bar's alpha, so a new effect uses the
     * strength already chosen. effectId keeps the choice for shuffling.
     */
    private void setEffectImgResource(int id)
    {
        cameraFragment.setImgEffectResource(id);
        cameraFragment.setAlphaValue(effectSeekbar.getProgress());
        effectId = id;
    }
    private void setCollageFrame(int index)
    {
        // Picking the layout already in use does nothing: ci keeps the images already captured
        // into it and the panel stays open. A new index starts an empty collage, resizes the
        // overlay to its first slot and closes the panel.
        if(index!=collageId)
        {
            ci =  Collage.getNewFragment(index);
            cos= ci.getCurrentOverLaySize();
            cpoFragment.setCenterImgSize(cos);
            collageId = index;

            layoutBelowCollage.startAnimation(animSlideDown);
            layoutBelowCollage.setVisibility(View.GONE);
        }
        
    }
    /**
     * Every progress change, whether from the user or not, goes straight to the camera as the
     * alpha value; touch start and stop need no handling.
     */
    private SeekBar.OnSeekBarChangeListener getSeekbarListener()
    {
        return new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                cameraFragment.setAlphaValue(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
    }
    /**
     * Callback from the camera fragment for each shot. The bitmap joins the current collage, and
     * the overlay is resized for the slot that comes next. Once the collage is full, it is passed
     * to ShareImageActivity through a static setter and that activity is started for result.
     * opened stops later callbacks from starting it again before onResume.
     */
    @Override
    public void onImageCapture(Bitmap bitmap)
    {
        ci.setBitmap(bitmap);
        cos=ci.getCurrentOverLaySize();
        cpoFragment.setCenterImgSize(cos);
        if(ci.isFragmentFull() && !opened)
        {
            ShareImageActivity.setFragment(ci);
            Intent shareImageActivity= new Intent(MainActivity.this,ShareImageActivity.class);
            startActivityForResult(shareImageActivity, SHARE_CONTENT);
            opened =true;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from sharing, whatever the result code, the same layout starts again empty, so the
        // next shots fill a new collage.
        if (requestCode == SHARE_CONTENT)
        {
            ci =  Collage.getNewFragment(collageId);
            cos= ci.getCurrentOverLaySize();
            cpoFragment.setCenterImgSize(cos);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Lets the camera fragment read the effect strength. It is the seek bar progress, which starts
     * at 50.
     */
    @Override
    public int getAlphaValue()
    {
      return effectSeekbar.getProgress();
    }


}
