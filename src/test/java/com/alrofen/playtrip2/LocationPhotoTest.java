package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrofen.playtrip2.api.ApiUrls;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LocationPhotoTest extends BackendTest {

    /**
     * Samples only the centre pixel, which is enough to tell the two photos apart.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int centre(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    /**
     * Largest difference over the R, G and B bytes; bits 24-31 (alpha) are ignored. For 0xFF102030
     * against 0xFF102A30 it gives 0x2A - 0x20 = 10.
     */
    private static int distance(int a, int b) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8)
            d = Math.max(d, Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)));
        return d;
    }

    /** Opened at the second photo, Save stores that photo. */
    @Test
    public void photoViewerSavesTheShownPhoto() throws Exception {
        ArrayList<String> files = new ArrayList<String>(Arrays.asList(
                ApiUrls.AVATAR_URL.replace("#file#", "guide_2001.png"),
                ApiUrls.AVATAR_URL.replace("#file#", "visitor_1004.png")));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                new Intent(app, PhotoViewerActivity.class).putStringArrayListExtra("files", files).putExtra("idx", 1))
                .setup().get();
        // The user saves the photo that is shown: wait for it to load (a save while the pager's
        // own load of the same photo runs is dropped by the image loader).
        Object shown = ((PhotoPagerAdapter) field(viewer, "adapter")).getItem(1);
        await(() -> field(shown, "bitmap") != null);
        viewer.findViewById(R.id.save_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("照片已保存到："));

        // substring(7) drops the 7-character prefix "照片已保存到：", leaving the saved file's path.
        int saved = centre(BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().substring(7)));
        // A delta of 8 allows for small decode differences. The saved photo must match the second
        // photo and differ from the first by more than 8.
        assertEquals(0, distance(saved, centre(files.get(1))), 8);
        assertNotEquals(0, distance(saved, centre(files.get(0))), 8);
    }

    /** The service posts the device's fix (the AMap stand-in's default place) for the logged-in user. */
    @Test
    public void locationServicePostsFixes() throws Exception {
        login("102938");
        Robolectric.buildService(LocationService.class).create();
        Map<Long, double[]> stored = backend("locations");
        await(() -> stored.get(1001L) != null);
        // The posted coordinates must match to within 1e-9, so any rounding on the way to the
        // backend fails the test.
        assertEquals(39.9087, stored.get(1001L)[0], 1e-9);
        assertEquals(116.3975, stored.get(1001L)[1], 1e-9);
    }
}
