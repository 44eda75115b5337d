/*
 * Callbacks from the image grid and folder list back to the screen that hosts them: selection
 * changes, folder picks, and a veto before each selection.
 */
package com.zaldetix.xy.base.imageselect;

import java.util.ArrayList;

interface IImageListener {
    void onSelectionChanged(int selectedCount, String clickedImagePath, ArrayList<String> selectedImagePaths);

    void onDirectorySelected(ImageFolder directory);

    boolean onBeforeSelect(int selectedCount, String clickedImagePath, ArrayList<String> selectedImagePaths);
}
