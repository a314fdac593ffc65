package com.lanraren.thirdparty.menudrawer;

import android.view.animation.Interpolator;

class SinusoidalInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		// sine curve from -PI/2 to PI/2, scaled to 0..1
		return (float) (0.5f + 0.5f * Math.sin(Math.PI * input - Math.PI / 2.0f));
	}

}
