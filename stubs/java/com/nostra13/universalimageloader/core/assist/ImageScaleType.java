/* Stand-in for Universal Image Loader's ImageScaleType: EXACTLY scales the decoded image down to fit
 * the target size; IN_SAMPLE_POWER_OF_2 only subsamples by powers of two (the default). */
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType { EXACTLY, IN_SAMPLE_POWER_OF_2 }
