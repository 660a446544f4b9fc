// Replacement for the Leonids library's com.plattysoft.leonids.ParticleSystem (not served by the registries).
// oneShot() shows the particles (ImageViews of the given drawable) in the activity's content frame, starting
// at the centre of the emitter view and flying straight out in random directions at a random speed of the
// speed range (pixels per millisecond) for the time to live, after which each one is removed.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final int drawableRedId;
    private final long timeToLive;
    private final Random random = new Random();
    private float speedMin;
    private float speedMax;

    public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive) {
        this.parentView = (ViewGroup) a.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawableRedId = drawableRedId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float startX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float startY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(parentView.getContext());
            particle.setImageResource(drawableRedId);
            int width = Math.max(particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicWidth(), 0);
            int height = Math.max(particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicHeight(), 0);
            parentView.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            particle.setTranslationX(startX - width / 2f);
            particle.setTranslationY(startY - height / 2f);

            double angle = random.nextDouble() * 2 * Math.PI;
            float distance = (speedMin + random.nextFloat() * (speedMax - speedMin)) * timeToLive;
            particle.animate()
                    .translationXBy((float) Math.cos(angle) * distance)
                    .translationYBy((float) Math.sin(angle) * distance)
                    .setDuration(timeToLive)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            parentView.removeView(particle);
                        }
                    });
        }
    }
}
