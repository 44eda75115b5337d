/*
 * Holds one shared list of six category labels, filled once by the static initializer in the order
 * shown, so each label keeps a stable position.
 */
package com.zaldetix.xy.question.model;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public class CategoryList {
    @SuppressLint("UseSparseArrays")
    public static final ArrayList<String> categories = new ArrayList<String>();

    static {
        categories.add("综合");
        categories.add("问病");
        categories.add("问虫");
        categories.add("问除草");
        categories.add("问药");
        categories.add("其他");
    }
}
