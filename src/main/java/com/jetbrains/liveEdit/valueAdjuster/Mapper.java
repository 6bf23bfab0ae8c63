package com.jetbrains.liveEdit.valueAdjuster;

/**
 * Translates between slider positions, always 0..100, and the values the slider stands for.
 */
public interface Mapper<T> {
  T getRealValue(int sliderValue);

  int getSliderValue(T realValue);

  /**
   * Maps min..max linearly onto 0..100.
   */
  class LinearNumberMapper implements Mapper<Integer> {
    private final int min;
    private final int max;

    public LinearNumberMapper(int min, int max) {
      this.min = min;
      this.max = max;
    }

    @Override
    public Integer getRealValue(int sliderValue) {
      // Slider values outside 0..100 are clamped first. Example: min 10, max 20, slider 35 gives
      // 10 + round(3.5) = 14.
      return min + Math.round((max - min) * clamp(sliderValue) / 100f);
    }

    @Override
    public int getSliderValue(Integer realValue) {
      // An empty range has one real value, shown at the slider's start.
      return max == min ? 0 : clamp(Math.round((realValue - min) * 100f / (max - min)));
    }

    private static int clamp(int sliderValue) {
      return Math.max(0, Math.min(100, sliderValue));
    }
  }
}
