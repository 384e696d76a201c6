/* Stand-in for the com.cmsc.cmmusic SDK's native library mg20pbase, which can't be had here.
 * MainActivity only loads it; the stand-in's Java classes need nothing from it. */
