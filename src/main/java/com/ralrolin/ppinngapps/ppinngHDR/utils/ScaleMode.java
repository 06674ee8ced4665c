/*
 * CROP fills the target by trimming the source; FIT shrinks the target to show all of it.
 */
package com.ralrolin.ppinngapps.ppinngHDR.utils;

public enum ScaleMode {
    CROP,
    FIT
}
