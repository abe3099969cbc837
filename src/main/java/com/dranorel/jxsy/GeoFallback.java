/*
 * Reverse-geocodes a coordinate with the system Geocoder and posts one result map to a callback on
 * the main thread. geocode arms a timeout on the main Handler and queues the lookup on a single
 * daemon worker. The timeout, result and error paths all go through finish, which shares an
 * AtomicBoolean so only the first outcome is delivered. Failures carry ok false and a negative
 * code, and build maps the first Address to a code 1000 success.
 */
package com.dranorel.jxsy;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiOutline;
import unnamed.Equality;
import unnamed.KeyValuePair;
import unnamed.ListAccess;
import unnamed.ListFactory;
import unnamed.PairMaps;
import unnamed.ResultCallback;
import unnamed.TextOps;

/**
 * 本机 Android 系统逆地理编码兜底，直接走系统 android.location.Geocoder。
 *
 * 设计要点：
 *  - Geocoder 为同步阻塞调用，放后台单线程池执行；
 *  - 6s 硬超时，超时即回调失败；
 *  - 老版本（33 以下）走同步 getFromLocation；新版本走带 Listener 的异步重载；
 *  - 成功时结果带 formatted/province/city/district/street/streetNumber/adcode/source 字段。
 */
public final class GeoFallback {

    public static final GeoFallback INSTANCE = new GeoFallback();

    /**
     * Hard limit in milliseconds, counted from the geocode call rather than from when the worker
     * starts, so time spent queued behind an earlier lookup counts too.
     */
    private static final long TIMEOUT_MS = 6000;

    private GeoFallback() {
    }

    /** 逆地理编码入口。结果通过 [cb] 回到【主线程】，形态为 Map(ok,code,msg,...)。 */
    public final void geocode(Context ctx, double lat, double lng, final ResultCallback cb) {
        final Context app = ctx.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        // Shared by the timeout and the worker; whichever calls finish first flips it, and every
        // later result is dropped.
        final AtomicBoolean done = new AtomicBoolean(false);

        // 硬超时：到点没结果就回失败，无论 Geocoder 是否还在卡。
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a result was already delivered, this does nothing; otherwise the caller gets
                // code -1, while a Geocoder call still running will later be discarded.
                finish(done, main, cb, PairMaps.of(
                    new KeyValuePair("ok", false),
                    new KeyValuePair("code", -1),
                    new KeyValuePair("msg", "timeout")));
            }
        }, TIMEOUT_MS);

        // The pool has one thread, so concurrent requests run one after another, and a slow lookup
        // can make later requests time out before they even start.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Geocoder.isPresent()) {
                        finish(done, main, cb, PairMaps.of(
                            new KeyValuePair("ok", false),
                            new KeyValuePair("code", -3),
                            new KeyValuePair("msg", "no geocoder")));
                        return;
                    }
                    // Locale.CHINA selects the language of the returned address fields.
                    Geocoder g = new Geocoder(app, Locale.CHINA);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // API 33+：getFromLocation 同步重载已弃用，改异步回调。
                        ApiOutline.getFromLocationAsync(
                            g,
                            lat,
                            lng,
                            addresses -> finish(done, main, cb, build(ListAccess.firstOrNull(addresses)))
                        );
                    } else {
                        @SuppressWarnings("deprecation")
                        List<Address> list = g.getFromLocation(lat, lng, 1);
                        // At most one address is requested; a null list or a missing first element
                        // reaches build as null and becomes code -4.
                        finish(done, main, cb, build(list == null ? null : ListAccess.firstOrNull(list)));
                    }
                } catch (Throwable t) {
                    // A message-less exception falls back to toString so msg is never null;
                    // catching Throwable turns errors into code -2 instead of leaving them to the
                    // timeout.
                    String message = t.getMessage();
                    finish(done, main, cb, PairMaps.of(
                        new KeyValuePair("ok", false),
                        new KeyValuePair("code", -2),
                        new KeyValuePair("msg", message == null ? t.toString() : message)));
                }
            }
        });
    }

    /** 把系统 Address 转成结果 Map；address 为空时返回 code -4。 */
    private Map<String, Object> build(Address address) {
        if (address == null) {
            return PairMaps.of(
                new KeyValuePair("ok", false),
                new KeyValuePair("code", -4),
                new KeyValuePair("msg", "no address"));
        }
        StringBuilder formatted = new StringBuilder();
        // Fixed order for the formatted text: province, city, district, sub-locality, street,
        // street number; only the formatted text uses the sub-locality.
        List<String> parts = ListFactory.of(new String[]{address.getAdminArea(), address.getLocality(),
            address.getSubAdminArea(), address.getSubLocality(), address.getThoroughfare(),
            address.getSubThoroughfare()});
        List<String> trimmed = new ArrayList<>();
        for (String part : parts) {
            String value = part != null ? TextOps.trim(part).toString() : null;
            if (value != null) {
                trimmed.add(value);
            }
        }
        List<String> nonEmpty = new ArrayList<>();
        for (String part : trimmed) {
            // Nulls are dropped above and blanks here, so the first kept part always differs from
            // the initial empty last and is appended.
            if (part.length() > 0) {
                nonEmpty.add(part);
            }
        }
        // 相邻重复的部分只拼一次
        String last = "";
        // Parts are joined with no separator, skipping one equal to the part just appended; e.g.
        // Beijing, Beijing, Chaoyang gives BeijingChaoyang, but A, B, A stays ABA.
        for (String part : nonEmpty) {
            if (!Equality.areEqual(part, last)) {
                formatted.append(part);
                last = part;
            }
        }
        String adminArea = address.getAdminArea();
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        // Unlike formatted, these fields are untrimmed, and nulls become empty strings; adcode is
        // always empty and source always system.
        return PairMaps.of(
            new KeyValuePair("ok", true),
            new KeyValuePair("code", 1000),
            new KeyValuePair("formatted", formatted.toString()),
            new KeyValuePair("province", adminArea == null ? "" : adminArea),
            new KeyValuePair("city", locality == null ? "" : locality),
            new KeyValuePair("district", subAdminArea == null ? "" : subAdminArea),
            new KeyValuePair("street", thoroughfare == null ? "" : thoroughfare),
            new KeyValuePair("streetNumber", subThoroughfare == null ? "" : subThoroughfare),
            new KeyValuePair("adcode", ""),
            new KeyValuePair("source", "system"));
    }

    // =========================================================
    // 一次性回调：finish 经 done.compareAndSet 保证只发一次主线程回调。
    // 通过 "超时" 与 "结果到达" 竞争，先到先得。
    // =========================================================

    private static void finish(
        AtomicBoolean done,
        Handler main,
        final ResultCallback cb,
        final Map<String, ? extends Object> result
    ) {
        if (done.compareAndSet(false, true)) {
            // The callback always runs on the main looper, whichever thread called finish.
            main.post(() -> cb.onResult(result));
        }
    }

    /**
     * Daemon thread, so a stuck Geocoder call does not keep the process alive; one pool is shared
     * by every request.
     */
    private static final ExecutorService pool =
        Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "geo-fallback");
            thread.setDaemon(true);
            return thread;
        });
}
