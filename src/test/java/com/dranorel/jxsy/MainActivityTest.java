/*
 * Robolectric tests that call MainActivity's jxsy/geo and jxsy/video channels through the stub
 * messenger and check the replies. Geocoding is answered by the stubbed geocoder, and burnt
 * watermarks are checked by decoding the output video's pixels with JCodec. The test is its own
 * ChannelResult, so success, error and notImplemented all store into reply, and call pumps the
 * main looper until a reply turns up or a minute passes.
 */
package com.dranorel.jxsy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import geocoding.GeocodingService;

import org.jcodec.api.*;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.ChannelResult;

// Starts the app as Android does and sends the Dart side's method calls to its channels.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest implements ChannelResult {
    /**
     * A fresh directory for each test's videos and mark image, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Null means no answer yet, so a success carrying null looks unanswered and call waits out the
     * full minute.
     */
    private Object reply;
    private boolean onMain;

    private Object call(String channel, String method, Map<String, Object> arguments) throws InterruptedException {
        reply = null;
        activity.getEngine().executor.messenger.invokeMethod(channel, method, arguments, this);
        // Idling runs work posted to the main looper, and the short sleep lets background work go
        // on; the loop ends at the first reply or after 60 s.
        for (long start = System.currentTimeMillis(); reply == null && System.currentTimeMillis() < start + 60_000; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply;
    }

    public void success(Object result) {
        reply = result;
        // Records whether the answer came on the main thread, which
        // geocodesThroughTheSystemGeocoder requires.
        onMain = Looper.myLooper() == getMainLooper();
    }

    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Errors become strings such as "error bad_args", so the tests compare them directly.
        reply = "error " + errorCode;
    }

    public void notImplemented() {
        reply = "notImplemented";
    }

    // An address whose province and city are the same, with no sub-locality.
    private static Address address(double lat, double lng, String province, String district, String street) {
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAdminArea(province);
        address.setLocality(province);
        address.setSubAdminArea(district);
        address.setSubLocality(" ");
        address.setThoroughfare(street);
        address.setSubThoroughfare("2号");
        return address;
    }

    @Test
    public void geocodesThroughTheSystemGeocoder() throws Exception {
        // The stub geocoder answers with the nearest known address, so (39.9, 116.41) gets the
        // second one; formatted holds the province only once, although city equals it.
        GeocodingService.KNOWN.add(address(31.23, 121.47, "上海市", "黄浦区", "中山东一路"));
        GeocodingService.KNOWN.add(address(39.91, 116.40, "北京市", "东城区", "东长安街"));
        assertEquals(Map.of("ok", true, "code", 1000, "formatted", "北京市东城区东长安街2号", "province", "北京市",
            "city", "北京市", "district", "东城区", "street", "东长安街", "streetNumber", "2号", "adcode", "",
            "source", "system"), call("jxsy/geo", "geocoder", Map.of("lat", 39.9, "lng", 116.41)));
        assertTrue(onMain);
        GeocodingService.KNOWN.clear();
    }

    @Test
    public void geocodeFailures() throws Exception {
        assertEquals("error bad_args", call("jxsy/geo", "geocoder", Map.of("lat", 39.9)));
        assertEquals("notImplemented", call("jxsy/geo", "reverse", Map.of()));
        assertEquals(Map.of("ok", false, "code", -4, "msg", "no address"),
            call("jxsy/geo", "geocoder", Map.of("lat", 39.9, "lng", 116.4)));
        // Latitude 91 makes the stub throw, and its message comes back as msg with code -2.
        assertEquals(Map.of("ok", false, "code", -2, "msg", "latitude 91.0 or longitude 116.4 out of range"),
            call("jxsy/geo", "geocoder", Map.of("lat", 91.0, "lng", 116.4)));
    }

    // The red-difference samples of a video's last frame at each x, y, after its frame count.
    private static int[] framesAndRedness(String video, int... xy) throws Exception {
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(video)));
        // found[0] counts frames; each x, y pair gets one slot, overwritten on every frame so that
        // the last frame's value stays.
        int[] found = new int[1 + xy.length / 2];
        for (Picture frame; (frame = grab.getNativeFrame()) != null; found[0]++) {
            for (int i = 0; i < xy.length; i += 2) {
                // Index y / 2 * 160 + x / 2 assumes a 320 wide frame, so (90, 180) reads entry
                // 14445.
                found[1 + i / 2] = frame.getPlaneData(2)[xy[i + 1] / 2 * 160 + xy[i] / 2];
            }
        }
        return found;
    }

    @Test
    public void burnsAWatermarkIntoAVideo() throws Exception {
        String src = folder.getRoot() + "/src.mp4", dst = folder.getRoot() + "/dst.mp4", wm = folder.getRoot() + "/wm.png";
        // Five blank 320 by 240 frames at 10 fps make a 0.5 s source, hence durationMs 500.
        SequenceEncoder encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(new File(src)), Rational.R(10, 1));
        for (int i = 0; i < 5; i++) {
            encoder.encodeNativeFrame(Picture.create(320, 240, ColorSpace.RGB));
        }
        encoder.finish();
        BufferedImage mark = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 800; i++) {
            mark.setRGB(i % 40, i / 40, 0x80ff0000); // half-transparent red
        }
        ImageIO.write(mark, "png", new File(wm));

        assertEquals(Map.of("ok", true, "message", "ok", "width", 320, "height", 240, "durationMs", 500L),
            call("jxsy/video", "burnWatermark", Map.of("src", src, "dst", dst, "wm", wm)));
        // The default mark spans x 18..175, y 143..222; (136, 124) lies above it.
        int[] burnt = framesAndRedness(dst, 90, 180, 250, 50, 136, 124);
        assertEquals(5, burnt[0]);
        // Red raises the red-difference sample inside the mark; outside it stays near zero.
        assertTrue(burnt[1] > 30 && Math.abs(burnt[2]) < 8 && Math.abs(burnt[3]) < 8);

        // A quarter of the width, 96 px in from the left and from the bottom: x 96..175, y 104..143.
        String again = folder.getRoot() + "/again.mp4";
        // Burns into the already marked dst; the duration stays 500 ms.
        assertEquals(500, VideoBurner.INSTANCE.burn(dst, again, wm, 0.25f, 0.3f).getDurationMs());
        int[] moved = framesAndRedness(again, 136, 124, 250, 50);
        // Now (136, 124) is inside the moved mark, and (250, 50) is still outside.
        assertTrue(moved[1] > 30 && Math.abs(moved[2]) < 8);
    }

    @Test
    public void burnFailures() throws Exception {
        assertEquals("error bad_args", call("jxsy/video", "burnWatermark", Map.of("src", "a.mp4", "dst", "b.mp4", "wm", "")));
        assertEquals("notImplemented", call("jxsy/video", "burn", Map.of()));
        // A missing source makes burn fail, and its message comes back nonempty.
        Map<?, ?> missing = (Map<?, ?>) call("jxsy/video", "burnWatermark",
            Map.of("src", "/nonexistent/a.mp4", "dst", folder.getRoot() + "/b.mp4", "wm", "wm.png"));
        assertEquals(false, missing.get("ok"));
        assertTrue(missing.get("message").toString().length() > 0);
    }
}
