package com.torvetec.module.photoedit.filter.processor.gpu;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 水平镜像滤镜: each pixel is taken from the other side of the vertical middle line
 */
public class HorizontalMirrorFilter extends GPUImageFilter {
    public HorizontalMirrorFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, textureCoordinate.y));\n" +
                "}");
    }
}
