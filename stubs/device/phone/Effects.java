// Stands in for the phone's audio effects engine where Robolectric's ShadowAudioEffect knows too little:
// an equalizer with a device's five bands, level range and ten presets that set the band levels, and
// bass boost and virtualizer strengths that start at 0. Set values are kept by ShadowAudioEffect.
package phone;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;

public class Effects {
    static ByteBuffer of(int size, int... v) {
        ByteBuffer b = ByteBuffer.allocate(size * v.length).order(ByteOrder.nativeOrder());
        for (int x : v) if (size == 2) b.putShort((short) x); else b.putInt(x);
        return (ByteBuffer) b.rewind();
    }

    static IntBuffer ints(ByteBuffer param) {
        return param.duplicate().order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    @Implements(Equalizer.class)
    public static class Eq extends ShadowAudioEffect {
        public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
                "Hip Hop", "Jazz", "Pop", "Rock"};
        // Each preset's band levels in dB; the bands' centres in Hz.
        static final int[][] DB = {{3, 0, 0, 0, 3}, {5, 3, -2, 4, 4}, {6, 0, 2, 4, 1}, {0, 0, 0, 0, 0},
                {3, 0, 0, 2, -1}, {4, 1, 9, 3, 0}, {5, 3, 0, 1, 3}, {4, 2, -2, 2, 5}, {-1, 2, 5, 1, -2},
                {5, 3, -1, 3, 5}};
        static final int[] HZ = {60, 230, 910, 3600, 14000};

        @RealObject Equalizer real;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            IntBuffer p = ints(param);
            int n = p.limit() > 1 ? p.get(1) : 0;
            switch (p.get(0)) {
                case Equalizer.PARAM_NUM_BANDS: return Optional.of(of(2, HZ.length));
                case Equalizer.PARAM_LEVEL_RANGE: return Optional.of(of(2, -1500, 1500));
                case Equalizer.PARAM_BAND_LEVEL: return Optional.of(of(2, 0));
                case Equalizer.PARAM_CENTER_FREQ: return Optional.of(of(4, HZ[n] * 1000));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return Optional.of(of(2, PRESETS.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return Optional.of(ByteBuffer.wrap((PRESETS[n] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
                default: return Optional.empty();
            }
        }

        /** A preset sets the five band levels, in millibels. */
        @Implementation
        protected void usePreset(short preset) {
            for (short b = 0; b < HZ.length; b++) real.setBandLevel(b, (short) (DB[preset][b] * 100));
        }
    }

    @Implements(BassBoost.class)
    public static class Bass extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Parameter 0 asks whether strength is supported, 1 the strength (the same for both effects).
            return Optional.of(ints(param).get(0) == 0 ? of(4, 1) : of(2, 0));
        }
    }

    @Implements(Virtualizer.class)
    public static class Virt extends Bass {
    }
}
