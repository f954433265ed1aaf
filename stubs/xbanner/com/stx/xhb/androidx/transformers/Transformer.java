// Stand-in for XBanner androidx (not served): page switch effects (only the plain slide is used).
package com.stx.xhb.androidx.transformers;

public enum Transformer {
    Default
}
