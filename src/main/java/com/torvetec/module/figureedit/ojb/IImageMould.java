/*
 * Declares the three aspect types a template can have, each carrying a numeric ratio value.
 */
package com.torvetec.module.figureedit.ojb;

public interface IImageMould {
    enum RatioType {
        SQUARE(1d),         // 正方形
        HORIZONTAL(0.645d),   // 横版图片
        VERTICAL(1.355d);     // 竖版图片


        public double value;

        RatioType(double value) {
            this.value = value;
        }
    }
}
