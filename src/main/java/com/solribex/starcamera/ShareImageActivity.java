/*
 * Shows a collage handed in beforehand through a static setter, forwards the round and margin
 * buttons to it, and saves or shares a snapshot of it. setFragment must run before onCreate,
 * because onCreate casts the stored collage to a Fragment and places it in the image container.
 * Saving and sharing both render that container with viewToBitmap and write it as a JPEG with
 * saveBitmap. Sharing then puts the file in an ACTION_SEND chooser, limited to one app's package
 * once verifyPackage has found that app installed. A share panel slides up and down with two
 * animations that are loaded once.
 */
package com.solribex.starcamera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solribex.collage.CollageInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "Camera2BasicFragment";
    /**
     * Static, so it is set before any instance exists and is seen by every instance; whatever is
     * passed in must also be a Fragment, because onCreate casts it.
     */
    private static CollageInterface fragment;
    private RelativeLayout collageContainer;
    private ImageButton goBackButton, instagramButton, saveButton,uploadButton,
            marginButton,roundButton;
    private ImageButton fbButton,instaButton,twitterButton,whatsappButton,shareButton;
    private RelativeLayout shareDown;
    private ImageButton shareDownButton;
    private LinearLayout shareLayout;
    private Animation animSlideUp, animSlideDown;
    Uri uri = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The collage fragment is placed inside the same layout that viewToBitmap later renders,
        // so the saved image is whatever this container draws. It is retained, so a recreated
        // activity gets back this instance with its bitmaps, not an empty one.
        ((Fragment)fragment).setRetainInstance(true);
        // replace swaps out anything already in the container, so the container holds only this
        // collage.
        getFragmentManager().beginTransaction()
                .replace(R.id.img_container_layout, (Fragment)fragment)
                .commit();
        // Must follow setContentView, since findViewById only finds views in the inflated layout.
        initUI();
    }

    /**
     * Every button, and the share-down layout, uses this activity as its click listener, so
     * onClick's switch is the only place clicks are dispatched; a view id missing from that switch
     * does nothing.
     */
    private void initUI() {
        roundButton = (ImageButton)findViewById(R.id.btn_round);
        marginButton = (ImageButton)findViewById(R.id.btn_margin);
        roundButton.setOnClickListener(this);
        marginButton.setOnClickListener(this);
        collageContainer = (RelativeLayout)findViewById(R.id.img_container_layout);
        goBackButton = (ImageButton)findViewById(R.id.btn_back);
        instagramButton = (ImageButton)findViewById(R.id.btn_instagram);
        saveButton = (ImageButton)findViewById(R.id.btn_save);
        uploadButton = (ImageButton)findViewById(R.id.btn_upload);
        goBackButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        shareLayout = (LinearLayout)findViewById(R.id.layout_below_share);
        fbButton = (ImageButton)findViewById(R.id.btn_fb);
        instaButton = (ImageButton)findViewById(R.id.btn_insta);
        twitterButton = (ImageButton)findViewById(R.id.btn_twitter);
        whatsappButton = (ImageButton)findViewById(R.id.btn_whatsapp);
        shareButton = (ImageButton)findViewById(R.id.btn_share);
        shareDown = (RelativeLayout) findViewById(R.id.layout_share_down);
        shareDownButton = (ImageButton)findViewById(R.id.btn_share_down);
        fbButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareDown.setOnClickListener(this);
        shareDownButton.setOnClickListener(this);
        // Both animations are built once here and reused each time the share panel is shown or
        // hidden.
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }



    /**
     * Replaces the collage for every later instance of the activity, so call it before starting
     * the activity.
     */
    public static void setFragment(CollageInterface collage){
        fragment = collage;
    }



    /**
     * Renders the container, writes it to the shared temp file, and offers it in a chooser. An
     * empty packageName leaves the intent open to any app that accepts image/jpeg.
     */
    private void shareImage(String packageName){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Bitmap bitmap = viewToBitmap(collageContainer);
        String path = saveBitmap(bitmap,false);
        // A failed write has already shown its toast; there is nothing to share.
        if (path == null)
            return;
        // The absolute path from saveBitmap is parsed and turned back into a File so Uri.fromFile
        // can build a file Uri for EXTRA_STREAM.
        Uri photoUri = Uri.parse(path);
        File file  = new File(photoUri.getPath());
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Only the generic share button passes "", so only that button shows every matching app;
        // the per-app buttons pin the intent to their package.
        if(!"".equals(packageName))
            shareIntent.setPackage(packageName);
        startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }

    /**
     * Reports an app as installed when getApplicationInfo finds it; NameNotFoundException leaves
     * the result false.
     */
    private boolean verifyPackage(String packageName){
        boolean installed =false;
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            installed=true;
        } catch (PackageManager.NameNotFoundException e) {}
        return installed;
    }

    @Override
    public void onClick(View view) {
        // btn_insta and btn_instagram share one case, and so do layout_share_down and
        // btn_share_down, so two views do the same thing in each pair.
        switch (view.getId()){
            case R.id.btn_round: {
                fragment.setRoundedCorner();
                break;
            }
            case R.id.btn_margin: {
                fragment.setMargin();
                break;
            }

            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_upload: {
                // The panel is made visible before the slide-up starts, so the animation is drawn.
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout.startAnimation(animSlideUp);
                break;
            }

            case R.id.layout_share_down:
            case R.id.btn_share_down:{
                shareLayout.startAnimation(animSlideDown);
                shareLayout.setVisibility(View.INVISIBLE);
                break;
            }

            case R.id.btn_save: {
                // Saving goes to the timestamped file, and saveBitmap shows its own success or
                // error toast.
                Bitmap bitmap = viewToBitmap(collageContainer);
                saveBitmap(bitmap,true);
                break;
            }

            case R.id.btn_fb: {
                // Each per-app button follows the same pattern: read the package name from
                // resources, check that the app is installed, then share; otherwise show
                // app_not_found.
                String pname = getResources().getString(R.string.fb_package_name);
                if(verifyPackage(pname)){
                    shareImage(pname);
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.app_not_found),Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.btn_insta:
            case R.id.btn_instagram:{
                String pname = getResources().getString(R.string.insta_package_name);
                if(verifyPackage(pname)){
                    shareImage(pname);
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.app_not_found),Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.btn_twitter:{
                String pname = getResources().getString(R.string.twitter_package_name);
                if(verifyPackage(pname)){
                    shareImage(pname);
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.app_not_found),Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.btn_whatsapp:{
                String pname = getResources().getString(R.string.whatsapp_package_name);
                if(verifyPackage(pname)){
                    shareImage(pname);
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.app_not_found),Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.btn_share:{
                shareImage("");
                break;
            }

        }
    }

    /**
     * Draws the layout at its current size into a new ARGB_8888 bitmap, which takes four bytes per
     * pixel; for example, 1080 by 1080 gives 1080 × 1080 × 4 = 4,665,600 bytes. A width or height
     * of zero, as before layout, makes createBitmap throw.
     */
    public Bitmap viewToBitmap(RelativeLayout layout) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layout.draw(canvas);
        }finally {
            // In a finally block, so it runs even when bitmap creation throws.
            layout.destroyDrawingCache();
        }
        return bitmap;
    }


    /**
     * With isSave true the image goes to StarCamera under a timestamped name; otherwise it goes to
     * temp/image.jpg. The absolute path is returned, or null when writing failed.
     */
    private String saveBitmap(Bitmap bitmap,boolean isSave) {

        File file;

        // Both targets sit under the root of external storage, and mkdirs creates the folder if it
        // is missing.
        String root = Environment.getExternalStorageDirectory().toString();
        if(isSave) {
            File myDir = new File(root, "/StarCamera");
            myDir.mkdirs();

            // The name has fourteen digits running from year to second, so two saves within the
            // same second get the same name, and the second replaces the first through the delete
            // below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String n = dateFormat.format(new Date());
            // The file gets a .jpg extension because it is compressed as JPEG.
            String fname = "Image-" + n + ".jpg";
            file = new File(myDir, fname);
        }
        else {
            File myDir = new File(root, "/temp");
            myDir.mkdirs();
            // The fixed name means each share overwrites the file from the previous share.
            file = new File(myDir, "image.jpg");
        }
        // Any existing file at the target is removed first, so the new JPEG replaces it rather
        // than being written over leftover bytes.
        if (file.exists()) {
            file.delete();
        }
        // The stream is closed on the error paths too.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality. A false return is turned into an
            // IOException so it reaches the same catch as a write failure and the caller gets
            // null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                throw new IOException("JPEG compression failed");
            out.flush();
            out.close();
            Log.i("MAINACTIVITY","Image SAVED to : " + file.getAbsolutePath());
            // Only explicit saves show the location and are announced to the media scanner, so the
            // temp share file stays out of the gallery.
            if(isSave) {
                Toast.makeText(this, "Image saved to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // The scan broadcast lets gallery apps list the new file without waiting for a
                // rescan of the whole device.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))); //update gallery
            }
        } catch (Exception e) {
            // Any failure logs, shows a toast and gives the caller null.
            e.printStackTrace();
            Log.i("MAINACTIVITY","Exception"+e.getMessage());
            Toast.makeText(this, "Error occured While Saving!!!", Toast.LENGTH_SHORT).show();
            return null;
        }
        // This is reached only after compression and writing have both succeeded.
        return file.getAbsolutePath();
    }

}
