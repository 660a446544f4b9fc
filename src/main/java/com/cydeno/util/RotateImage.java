/*
 * Reads the EXIF orientation tag of the image file at a path and builds a Matrix that turns the
 * image upright, then applies that matrix to a Bitmap to produce a corrected copy. If the file
 * cannot be read, or the tag is normal or a case not listed, the matrix stays identity and the
 * copy is unrotated.
 */
package com.cydeno.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class RotateImage {

    public Matrix getRotatedImageConfig(String path) {
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A -90 degree rotation is the same as 270 degrees clockwise.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is built as a 180 degree rotation followed by a horizontal
                    // mirror.
                    matrix
                            .setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    // Transverse orientation is undone by rotating -90 degrees and then mirroring
                    // horizontally.
                    matrix
                            .setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }
    public Bitmap getOrientationCorrectedPhoto(Bitmap toRotate, String path) {
        Matrix matrix=getRotatedImageConfig(path);
        // Creates a new bitmap through the matrix with filtering on; for 90 or 270 degree cases
        // the width and height come out swapped.
        return Bitmap.createBitmap(toRotate, 0, 0,
                toRotate.getWidth(), toRotate.getHeight(), matrix, true);
    }

}
