/*
 * Gives a damped-oscillation interpolator and a helper that plays a three-second bounce-in scale
 * animation on an image.
 */
package hu.lanroto.learn;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class MyBounceInterpolator implements Interpolator
{
    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency)
    {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Computes 1 − e^(−t/amplitude)·cos(frequency·t), which is 0 at t=0 and settles towards 1.
     * With 0.2 and 20, t≈0.157 gives about 1.46, an overshoot, and t=1 gives about 0.997.
     */
    public float getInterpolation(float time)
    {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }

    public static void startBounceAnimation(ImageView imageView)
    {
        // Scales from 0.7 to 1.0 around the centre, and setFillAfter keeps the final size.
        final Animation bounceAnim = new ScaleAnimation(
                0.7f, 1.0f, 0.7f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounceAnim.setFillAfter(true);
        bounceAnim.setDuration(3000);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        bounceAnim.setInterpolator(interpolator);
        imageView.startAnimation(bounceAnim);
    }
}
