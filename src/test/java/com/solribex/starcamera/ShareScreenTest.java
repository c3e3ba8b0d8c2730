/*
 * Exercises ShareImageActivity with collages filled off screen. showCollage fills a Collage
 * fragment with 400 px one-colour shots, hands it over through the static
 * ShareImageActivity.setFragment, then builds the activity and keeps its controller. Geometry is
 * read relative to img_container_layout, which is a 320 px square in these runs with 10 px default
 * margins. Native graphics mode lets the tests read back pixels of the rounded bitmap and of saved
 * JPEGs.
 */
package com.solribex.starcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solribex.camera.CameraRig;
import com.solribex.collage.Collage;
import com.solribex.collage.CollageInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The share screen: shows the collage, rounds and spaces it, saves and shares it, and goes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {

    /**
     * Each showCollage call replaces both fields; controller is kept so a test can recreate the
     * activity.
     */
    private ShareImageActivity share;
    private ActivityController<ShareImageActivity> controller;

    @Before
    public void setUp() {
        CameraRig.reset();
    }

    /**
     * Fills collage n with one-colour 400 px shots until it is full, as MainActivity does.
     */
    private ShareImageActivity showCollage(int n) {
        CollageInterface collage = Collage.getNewFragment(n);
        // Keeps adding shots until isFragmentFull, so the loop runs once per cell of layout n.
        for (int i = 0; !collage.isFragmentFull(); i++) {
            collage.getCurrentOverLaySize();
            Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            // Red steps by 40 per shot (0, 40, 80, …) so neighbouring cells get different colours.
            shot.eraseColor(Color.rgb(40 * i, 100, 200));
            collage.setBitmap(shot);
        }
        // The collage reaches the activity through this static setter, so it must be set before
        // the activity is built.
        ShareImageActivity.setFragment(collage);
        controller = Robolectric.buildActivity(ShareImageActivity.class).setup();
        share = controller.get();
        return share;
    }

    private void press(int id) {
        CameraRig.press(share, id);
    }

    private ImageView image(int id) {
        return (ImageView) share.findViewById(id);
    }

    /**
     * Where the view stands inside the collage container.
     */
    private Rect inContainer(View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        share.findViewById(R.id.img_container_layout).getLocationInWindow(origin);
        // Subtracting the container's window position puts the container's top-left corner at (0,
        // 0).
        return new Rect(at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + view.getWidth(), at[1] - origin[1] + view.getHeight());
    }

    private int cornerAlpha(int d) {
        // Reads the alpha of pixel (d, d) on the diagonal from img1's top-left corner. It is 0
        // where the rounded corner cuts the bitmap away and 255 inside it.
        return Color.alpha(((BitmapDrawable) image(R.id.img1).getDrawable()).getBitmap().getPixel(d, d));
    }

    private int margin() {
        return margins(image(R.id.img1)).left;
    }

    private static Rect margins(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
    }

    @Test
    public void showsEachImageInItsOwnCell() {
        showCollage(1);
        // Collage 1 has one cell filling the 320 px container, so with the default 10 px margin
        // the image spans 10 to 310.
        assertEquals(new Rect(10, 10, 310, 310), inContainer(image(R.id.img1)));
        assertTrue(image(R.id.img1).getDrawable() instanceof BitmapDrawable);

        showCollage(16);
        // Collage 16 is a 2×2 grid of 160 px cells with 10 px at the outer edges and 5 px on
        // shared sides. So img1 ends at 155 and img2 starts at 165.
        assertEquals(new Rect(10, 10, 155, 155), inContainer(image(R.id.img1)));
        assertEquals(new Rect(165, 10, 310, 155), inContainer(image(R.id.img2)));
        assertEquals(new Rect(10, 165, 155, 310), inContainer(image(R.id.img3)));
        assertEquals(new Rect(165, 165, 310, 310), inContainer(image(R.id.img4)));
    }

    /**
     * In every layout preset k gives k times 10 px on a side at the frame's edge and k times 5 px
     * on a side shared with another cell, so all gaps are alike; each image keeps its layout rules.
     */
    @Test
    public void everyCollageSpacesItsImagesEvenly() {
        for (int n = 1; n <= 25; n++) {
            showCollage(n);
            View frame = share.findViewById(R.id.img_container_layout);
            // Presets run in the order the margin button steps them from the start: 1, 2, 3, then
            // 0. The press at the end of each pass moves to the next preset.
            for (int k : new int[]{1, 2, 3, 0}) {
                // Walks img1, img2, … and stops at the first one the layout lacks.
                for (int i = 1; share.findViewById(idOf("img" + i)) != null; i++) {
                    ImageView img = image(idOf("img" + i));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (k == 1) {
                        // The rule is added once, at preset 1, and later presets check that margin
                        // changes keep it.
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    assertEquals("collage " + n + " img" + i + " rules", RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_IN_PARENT));
                    View cell = (View) img.getParent();
                    Rect at = inContainer(cell);
                    // A cell side touching the frame counts as outer. For example, collage 16's
                    // img2 cell spans 160 to 320 across and 0 to 160 down, so at preset 2 its
                    // margins are 10, 20, 20 and 10.
                    Rect expected = new Rect(side(at.left == 0, k), side(at.top == 0, k),
                            side(at.right == frame.getWidth(), k), side(at.bottom == frame.getHeight(), k));
                    assertEquals("collage " + n + " img" + i + " preset " + k, expected, margins(img));
                }
                press(R.id.btn_margin);
            }
        }
    }

    private static int side(boolean outer, int preset) {
        return (outer ? 10 : 5) * preset;
    }

    private int idOf(String name) {
        return share.getResources().getIdentifier(name, "id", share.getPackageName());
    }

    @Test
    public void roundStepsTheCornerRadiusAndMarginStepsThePresets() {
        showCollage(1);
        // The default radius clears pixel (20, 20) but not (35, 35). Each round press moves that
        // boundary 15 px further along the diagonal.
        assertEquals(0, cornerAlpha(20));
        assertEquals(255, cornerAlpha(35));
        press(R.id.btn_round);
        assertEquals(0, cornerAlpha(35));
        assertEquals(255, cornerAlpha(50));
        press(R.id.btn_round);
        assertEquals(0, cornerAlpha(50));
        assertEquals(255, cornerAlpha(65));
        // The third press turns rounding off, so even the corner pixel (0, 0) is opaque.
        press(R.id.btn_round);
        assertEquals(255, cornerAlpha(0));

        // The margin starts at 10 and each press steps it to 20, 30, then back to 0; at 30 the
        // image spans 30 to 290.
        assertEquals(10, margin());
        press(R.id.btn_margin);
        assertEquals(20, margin());
        press(R.id.btn_margin);
        assertEquals(new Rect(30, 30, 290, 290), inContainer(image(R.id.img1)));
        press(R.id.btn_margin);
        assertEquals(0, margin());
    }

    @Test
    public void aRecreatedScreenKeepsTheCollageImages() {
        showCollage(7);
        // recreate() yields a new instance, so share is reassigned and the helpers read the new
        // views.
        share = controller.recreate().get();
        for (int i = 1; i <= 3; i++) {
            assertTrue(image(idOf("img" + i)).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void saveWritesTheCollageAsAJpeg() {
        showCollage(16);
        press(R.id.btn_save);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "StarCamera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d{14}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG has the container's 320 px size, not the 400 px size of the shots.
        assertEquals(320, jpeg.getWidth());
        assertEquals(320, jpeg.getHeight());
        assertEquals("Image saved to : " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPanelSlidesUpAndHides() {
        showCollage(1);
        press(R.id.btn_upload);
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_below_share).getVisibility());
        press(R.id.layout_share_down);
        // This panel closes to INVISIBLE, not to GONE as the camera screen's panels do.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.layout_below_share).getVisibility());
        press(R.id.btn_upload);
        press(R.id.btn_share_down);
        assertEquals(View.INVISIBLE, share.findViewById(R.id.layout_below_share).getVisibility());
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is read as a file here, so the shared image must be a file the
        // test can decode.
        assertEquals(320, BitmapFactory.decodeFile(stream.getPath()).getWidth());
        return send;
    }

    @Test
    public void namedAppsGetTheImageOnlyWhenInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Only the Facebook package is installed in the shadow package manager; WhatsApp is not.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        showCollage(1);

        press(R.id.btn_fb);
        assertEquals("com.facebook.katana", sharedIntent().getPackage());

        press(R.id.btn_whatsapp);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());

        press(R.id.btn_share);
        // The general share button leaves the package unset, so the intent is not tied to one app.
        assertNull(sharedIntent().getPackage());
    }

    @Test
    public void backFinishesAndTheCameraStartsAFreshCollageOfTheSameLayout() {
        CameraRig.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = camera.get();
        CameraRig.openCamera(main);
        CameraRig.press(main, R.id.btn_collage);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collage_view);
        // Row 3 picks the layout whose cells are four times as wide as tall, as the height check
        // below shows.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        View center = main.findViewById(R.id.img_center);
        // Two 400×300 red shots fill that collage, after which MainActivity has started the share
        // screen.
        for (int shot = 0; shot < 2; shot++) {
            main.findViewById(R.id.btn_capture).performClick();
            CameraRig.deliverJpeg(main, 400, 300, Color.RED);
        }
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        camera.pause().stop();

        share = Robolectric.buildActivity(ShareImageActivity.class, shareIntent).setup().get();
        press(R.id.btn_back);
        assertTrue(share.isFinishing());
        // Back sends no result, so the cancelled result is fed to MainActivity before it is
        // restarted.
        shadowOf(main).receiveResult(shareIntent, Activity.RESULT_CANCELED, null);
        camera.restart().start().resume();
        CameraRig.openCamera(main);
        // The layout is the same as before: height is a quarter of the width.
        assertEquals(center.getWidth() / 4, center.getHeight());

        main.findViewById(R.id.btn_capture).performClick();
        CameraRig.deliverJpeg(main, 400, 300, Color.RED);
        // One shot no longer starts the share screen, so the collage started over empty rather
        // than staying full.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
