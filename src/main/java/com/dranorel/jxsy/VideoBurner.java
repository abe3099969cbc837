/*
 * Burns a still watermark into every frame of a video. burn decodes and scales the mark image,
 * turns its pixels into YUV once, then uses blend to alpha-blend them into the luma and chroma
 * planes of each frame grabbed from src. It encodes the frames as H.264 into a MOV at dst. It
 * returns a Result with the video's size and its duration in milliseconds, or ok false with the
 * error's message.
 */
package com.dranorel.jxsy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.RgbToYuv420p;

public final class VideoBurner {

    public static final VideoBurner INSTANCE = new VideoBurner();

    private VideoBurner() {
    }

    // Never throws: a failure is a Result with ok false.
    public Result burn(String src, String dst, String wm, float widthRatio, float margin) {
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(src));
             SeekableByteChannel out = NIOUtils.writableChannel(new File(dst))) {
            Bitmap mark = BitmapFactory.decodeFile(wm);
            if (mark == null) {
                throw new IOException("cannot decode watermark " + wm);
            }
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            Size size = meta.getVideoCodecMeta().getSize();
            // widthRatio and margin are parts of the video's width; margin is from the left and the bottom.
            int markWidth = Math.round(widthRatio * size.getWidth());
            // Height keeps the mark's aspect ratio: a 40 by 20 mark on a 320 wide video with
            // widthRatio 0.25 becomes 80 by 40.
            int markHeight = Math.round((float) markWidth * mark.getHeight() / mark.getWidth());
            int left = Math.round(margin * size.getWidth());
            // Margin 0.3 then gives left 96 and top 240 - 96 - 40 = 104, so that mark covers x
            // 96..175 and y 104..143.
            int top = size.getHeight() - left - markHeight;
            int[] argb = new int[markWidth * markHeight];
            Bitmap.createScaledBitmap(mark, markWidth, markHeight, true).getPixels(argb, 0, markWidth, 0, 0, markWidth, markHeight);
            byte[][] yuv = new byte[argb.length][3];
            for (int i = 0; i < argb.length; i++) {
                // Each channel is shifted down by 128 into JCodec's signed sample range; this runs
                // once, since the mark is the same on every frame.
                RgbToYuv420p.rgb2yuv((byte) ((argb[i] >> 16 & 255) - 128), (byte) ((argb[i] >> 8 & 255) - 128),
                    (byte) ((argb[i] & 255) - 128), yuv[i]);
            }

            // Timescale in thousandths of a frame: dst keeps the source's frame rate.
            int timescale = (int) Math.round(meta.getTotalFrames() * 1000 / meta.getTotalDuration());
            SinkImpl sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264, null);
            sink.init();
            Picture frame;
            for (int n = 0; (frame = grab.getNativeFrame()) != null; n++) {
                byte[][] planes = frame.getData();
                int stride = frame.getWidth();
                for (int i = 0; i < argb.length; i++) {
                    int x = left + i % markWidth, y = top + i / markWidth, alpha = argb[i] >>> 24;
                    // Mark pixels outside the video are skipped, so a mark that is too wide, or a
                    // margin that makes top negative, is clipped.
                    if (x < 0 || y < 0 || x >= size.getWidth() || y >= size.getHeight()) {
                        continue;
                    }
                    blend(planes[0], y * stride + x, yuv[i][0], alpha);
                    // A chroma sample takes the colour of its top left pixel.
                    if (x % 2 == 0 && y % 2 == 0) {
                        // Chroma planes are half size each way: pixel (96, 104) on a 320 wide
                        // frame blends into index 52 * 160 + 48.
                        blend(planes[1], y / 2 * (stride / 2) + x / 2, yuv[i][1], alpha);
                        blend(planes[2], y / 2 * (stride / 2) + x / 2, yuv[i][2], alpha);
                    }
                }
                // The encoder takes the decoder's YUV420 samples only labelled YUV420J.
                Picture samples = new Picture(stride, frame.getHeight(), planes, null, ColorSpace.YUV420J, 0, frame.getCrop());
                // Every packet is a key frame at n * 1000 ticks lasting 1000 ticks; 5 frames over
                // 0.5 s make the timescale 10000, so frames fall 0.1 s apart.
                sink.outputVideoFrame(new VideoFrameWithPacket(Packet.createPacket(null, n * 1000L, timescale, 1000, n,
                    Packet.FrameType.KEY, null), new PixelStore.LoanerPicture(samples, 0)));
            }
            sink.finish();
            return new Result(true, "ok", size.getWidth(), size.getHeight(), Math.round(meta.getTotalDuration() * 1000));
        } catch (Throwable t) {
            String message = t.getMessage();
            // An exception with no message, such as a bare NullPointerException, falls back to
            // toString.
            return new Result(false, message == null ? t.toString() : message, 0, 0, 0);
        }
    }

    /**
     * Moves the signed sample toward value by alpha/255 of the gap: sample 0, value 100 and alpha
     * 128 give 100 * 128 / 255 = 50; alpha 255 gives value, and alpha 0 keeps the sample.
     */
    private static void blend(byte[] plane, int index, int value, int alpha) {
        plane[index] = (byte) (plane[index] + (value - plane[index]) * alpha / 255);
    }

    public static final class Result {
        private final boolean ok;
        private final String message;
        private final int width, height;
        private final long durationMs;

        Result(boolean ok, String message, int width, int height, long durationMs) {
            this.ok = ok;
            this.message = message;
            this.width = width;
            this.height = height;
            this.durationMs = durationMs;
        }

        public boolean getOk() { return ok; }
        public String getMessage() { return message; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }

        public long getDurationMs() { return durationMs; }
    }
}
