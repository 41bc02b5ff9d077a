/*
 * Evaluates integer keyframes. If a value callback is set and returns non-null, its value is used.
 * Otherwise progress is clamped to 0..1 and blended between the start and end ints with
 * AdFunctionManager.blendColor.
 */
package app.core;

import java.util.List;

public class IntKeyframeEvaluator extends KeyframeEvaluatorBase {
	
	public IntKeyframeEvaluator(final List keyframes) {
		super(keyframes);
	}

	@Override
	public Object getValue(final KeyframeData keyframe, final float progress) {
		return evaluateInt(keyframe, progress);
	}

	public int evaluateInt(KeyframeData<Integer> keyframe, float keyframeProgress) {
		// Both end values are required, even when the callback would supply the result.
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}
		ValueProvider<Integer> valueCallback = this.valueCallback;
		if (valueCallback != null) {
			Integer value = valueCallback.provide(keyframe.startFrame, keyframe.endFrame.floatValue(), keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearProgress(), progress);
			if (value != null) {
				return value;
			}
		}
		// Progress such as 1.3 or -0.2 is clamped to 1.0 or 0.0 before blending.
		final float clampedProgress = MathUtil.clamp(keyframeProgress, 0.0F, 1.0F);
		return AdFunctionManager.blendColor(clampedProgress, keyframe.startValue.intValue(), keyframe.endValue.intValue());
	}
}
