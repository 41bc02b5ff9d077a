/*
 * Keeps fourteen numbered slots, each pairing an IntMap of explicit remappings with a BitFlags of
 * marked values. A mapVia lookup returns the explicit mapping when the value has one. Otherwise a
 * marked value becomes -1, and any other value, including every negative one, comes back
 * unchanged. The mark methods only set flags for non-negative values and never touch the maps,
 * which nothing in this class fills; the maps are public final fields, so other code can add
 * entries. Only six slots have mapVia overrides here.
 */
package app.core;

public class IntMappingTable extends IndexMapper {

  /**
   * indexOf scans the first size entries of keys and returns a slot into the parallel values
   * array, or a negative number when the key is absent.
   */
  public final IntMap mappingForFirst       = new IntMap();
  public final IntMap mappingForSecond      = new IntMap();
  public final IntMap mappingForThird       = new IntMap();
  public final IntMap mappingForFourth      = new IntMap();
  public final IntMap mappingForFifth       = new IntMap();
  public final IntMap mappingForSixth       = new IntMap();
  public final IntMap mappingForSeventh     = new IntMap();
  public final IntMap mappingForEighth      = new IntMap();
  public final IntMap mappingForNinth       = new IntMap();
  public final IntMap mappingForTenth       = new IntMap();
  public final IntMap mappingForEleventh    = new IntMap();
  public final IntMap mappingForTwelfth     = new IntMap();
  public final IntMap mappingForThirteenth  = new IntMap();
  public final IntMap mappingForFourteenth  = new IntMap();

  /**
   * A set flag means the value was marked, so it maps to -1 unless an explicit mapping exists.
   */
  public final BitFlags hasMappingFirst           = new BitFlags();
  public final BitFlags hasMappingSecond          = new BitFlags();
  public final BitFlags hasMappingThird           = new BitFlags();
  public final BitFlags hasMappingFourth          = new BitFlags();
  public final BitFlags hasMappingFifth           = new BitFlags();
  public final BitFlags hasMappingSixth           = new BitFlags();
  public final BitFlags hasMappingSeventh         = new BitFlags();
  public final BitFlags hasMappingEighth          = new BitFlags();
  public final BitFlags hasMappingNinth           = new BitFlags();
  public final BitFlags hasMappingTenth           = new BitFlags();
  public final BitFlags hasMappingEleventh        = new BitFlags();
  public final BitFlags hasMappingTwelfth         = new BitFlags();
  public final BitFlags hasMappingThirteenth      = new BitFlags();
  public final BitFlags hasMappingFourteenth      = new BitFlags();

  @Override
  public int mapViaEighth(int value) {
    // Worked example: with 5 mapped to 9, mapViaEighth(5) returns 9 even if 5 is also marked. With
    // 7 only marked, it returns -1, and an unmarked 3 stays 3.
    int result = mappingForEighth.indexOf(mappingForEighth.keys, mappingForEighth.size, value);
    if (result >= 0) {
      return mappingForEighth.values[result];
    }
    // The value >= 0 test runs first, so a negative value is returned unchanged without ever being
    // used as a flag index.
    return value >= 0 && hasMappingEighth.get(value) ? -1 : value;
  }

  @Override
  public int mapViaFourth(int value) {
    // Same rule as mapViaEighth, applied to the fourth slot's map and flags.
    int result = mappingForFourth.indexOf(mappingForFourth.keys, mappingForFourth.size, value);
    if (result >= 0) {
      return mappingForFourth.values[result];
    }
    return value >= 0 && hasMappingFourth.get(value) ? -1 : value;
  }

  @Override
  public int mapViaFifth(int value) {
    int result = mappingForFifth.indexOf(mappingForFifth.keys, mappingForFifth.size, value);
    if (result >= 0) {
      return mappingForFifth.values[result];
    }
    return value >= 0 && hasMappingFifth.get(value) ? -1 : value;
  }

  @Override
  public int mapViaFirst(int value) {
    int result = mappingForFirst.indexOf(mappingForFirst.keys, mappingForFirst.size, value);
    if (result >= 0) {
      return mappingForFirst.values[result];
    }
    return value >= 0 && hasMappingFirst.get(value) ? -1 : value;
  }

  @Override
  public int mapViaSecond(int value) {
    int result = mappingForSecond.indexOf(mappingForSecond.keys, mappingForSecond.size, value);
    if (result >= 0) {
      return mappingForSecond.values[result];
    }
    return value >= 0 && hasMappingSecond.get(value) ? -1 : value;
  }

  @Override
  public int mapViaSixth(int value) {
    int result = mappingForSixth.indexOf(mappingForSixth.keys, mappingForSixth.size, value);
    if (result >= 0) {
      return mappingForSixth.values[result];
    }
    return value >= 0 && hasMappingSixth.get(value) ? -1 : value;
  }

  /**
   * Negative values are ignored, matching the lookups, which never consult flags for them; marking
   * a value a second time has no further effect.
   */
  public void markSeventh(int value) {
    if (value < 0) {
      return;
    }
    hasMappingSeventh.set(value, true);
  }

  public void markEighth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingEighth.set(value, true);
  }

  public void markNinth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingNinth.set(value, true);
  }

  public void markTenth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingTenth.set(value, true);
  }

  public void markTwelfth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingTwelfth.set(value, true);
  }

  public void markFourteenth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingFourteenth.set(value, true);
  }

  public void markThirteenth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingThirteenth.set(value, true);
  }

  /**
   * Marking a value that already has an explicit mapping changes nothing for lookups, because the
   * map is checked first.
   */
  public void markFourth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingFourth.set(value, true);
  }

  public void markFifth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingFifth.set(value, true);
  }

  public void markThird(int value) {
    if (value < 0) {
      return;
    }
    hasMappingThird.set(value, true);
  }

  public void markEleventh(int value) {
    if (value < 0) {
      return;
    }
    hasMappingEleventh.set(value, true);
  }

  public void markFirst(int value) {
    if (value < 0) {
      return;
    }
    hasMappingFirst.set(value, true);
  }

  public void markSecond(int value) {
    if (value < 0) {
      return;
    }
    hasMappingSecond.set(value, true);
  }

  public void markSixth(int value) {
    if (value < 0) {
      return;
    }
    hasMappingSixth.set(value, true);
  }
}
