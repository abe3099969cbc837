/*
 * Hosts the Flutter engine and registers two method channels: one forwards coordinates to
 * GeoFallback and relays its map, the other runs VideoBurner.burn and replies with its result
 * fields. Both handlers reject unknown methods with notImplemented and missing arguments with
 * bad_args, and every reply is made on the main thread.
 */
package com.dranorel.jxsy;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import kotlin.Unit;

import unnamed.ChannelBinding;
import unnamed.ChannelResult;
import unnamed.EngineHandle;
import unnamed.FlutterHostActivity;
import unnamed.KeyValuePair;
import unnamed.PairMaps;

public final class MainActivity extends FlutterHostActivity {

    /**
     * Channel names the Dart side must use; each binding answers only its own single method.
     */
    private static final String VIDEO_CHANNEL = "jxsy/video";
    private static final String GEO_CHANNEL = "jxsy/geo";

    @Override
    public void configureFlutterEngine(EngineHandle flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 逆地理编码兜底（原生 Geocoder）
        new ChannelBinding(flutterEngine.executor.messenger, GEO_CHANNEL)
            .setHandler((call, result) -> {
                if (!call.method.equals("geocoder")) {
                    result.notImplemented();
                    return;
                }
                Double lat = call.argument("lat");
                Double lng = call.argument("lng");
                if (lat == null || lng == null) {
                    result.error("bad_args", "缺少经纬度", null);
                    return;
                }
                // GeoFallback always calls back on the main thread, so replyGeocodeResult answers
                // the channel there.
                GeoFallback.INSTANCE.geocode(this, lat, lng, map -> replyGeocodeResult(result, (Map<?, ?>) map));
            });
        // 视频水印
        new ChannelBinding(flutterEngine.executor.messenger, VIDEO_CHANNEL)
            .setHandler((call, result) -> {
                if (!call.method.equals("burnWatermark")) {
                    result.notImplemented();
                    return;
                }
                String src = call.argument("src");
                String dst = call.argument("dst");
                String wm = call.argument("wm");
                Double rawWidthRatio = call.argument("widthRatio");
                // A missing widthRatio or margin defaults to 0.49 or 0.055; src, dst and wm have
                // no default and must be non-empty.
                final float widthRatio = rawWidthRatio == null ? 0.49f : rawWidthRatio.floatValue();
                Double rawMargin = call.argument("margin");
                final float margin = rawMargin == null ? 0.055f : rawMargin.floatValue();
                if (src == null || src.length() == 0 || dst == null || dst.length() == 0 || wm == null || wm.length() == 0) {
                    result.error("bad_args", "缺少必要参数", null);
                    return;
                }
                // Burning runs on a fresh thread per call, off the main thread that invoked the
                // handler.
                new Thread(() -> {
                    VideoBurner.Result r = VideoBurner.INSTANCE.burn(src, dst, wm, widthRatio, margin);
                    // 结果回到主线程再回复 Flutter
                    new Handler(Looper.getMainLooper()).post(() -> result.success(PairMaps.of(
                        new KeyValuePair("ok", r.getOk()),
                        new KeyValuePair("message", r.getMessage()),
                        new KeyValuePair("width", r.getWidth()),
                        new KeyValuePair("height", r.getHeight()),
                        new KeyValuePair("durationMs", r.getDurationMs()))));
                }).start();
            });
    }

    /**
     * A null map becomes a no_result error; Unit is returned so the call can be the body of the
     * callback lambda.
     */
    private static Unit replyGeocodeResult(ChannelResult result, Map<?, ?> map) {
        if (map == null) {
            result.error("no_result", "系统逆地理无返回", null);
        } else {
            result.success(map);
        }
        return Unit.INSTANCE;
    }
}
