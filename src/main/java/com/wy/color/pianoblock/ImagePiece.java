/*
 * Plain holder that pairs one bitmap piece with its index; both fields are public.
 */
package com.wy.color.pianoblock;

import android.graphics.Bitmap;

    public class ImagePiece {
        /**
         * 该碎片是第几块
         */
        public int index = 0;
        /**
         * 该碎片的bitmap对象
         */
        public Bitmap bitmap = null;
    }
