/*
 * Gives a ShapeDrawable a radial vignette: translucent black inside a circle whose radius is half
 * the width, fading to transparent over the circle's outer radius pixels.
 */
package ads.ui;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class VignetteShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int radius;

    public VignetteShaderFactory(int r) {
        this.radius = r;
    }

    @Override
    public final Shader resize(int width, int height) {
        float centerX = width / 2f;
        // The middle stop is 1 - radius / centerX; for width 200 and radius 20 it is 0.8, so the
        // colour is solid out to 80 px and fades between 80 and 100 px.
        return new RadialGradient(width / 2, height / 2, centerX, new int[]{
                0x90000000, 0x90000000, 0x00000000
        }, new float[]{
                0, 1 - (radius / centerX), 1f
        }, Shader.TileMode.CLAMP);
    }
}
