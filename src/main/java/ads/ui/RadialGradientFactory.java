/*
 * Gives a ShapeDrawable a white radial glow centred in the shape. It fades from alpha 0xa0 at the
 * centre through five stops to fully transparent at a radius of half the width.
 */
package ads.ui;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class RadialGradientFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        // The centre uses integer division, so a width of 101 puts it at x = 50.
        return new RadialGradient(width / 2, height / 2, width / 2f, new int[]{
                0xa0ffffff, 0x50ffffff, 0x28ffffff, 0x08ffffff, 0x00ffffff
        }, new float[]{
                0, 0.3f, 0.56f, 0.82f, 1
        }, Shader.TileMode.CLAMP);
    }
}
