package com.torvetec.module.photoedit.filter.processor.gpu;

import android.graphics.PointF;

/**
 * 凹透镜滤镜: the bulge distortion with a negative scale, which pinches the middle inwards
 */
public class ConcaveFilter extends BulgeDistortionFilter {
    public ConcaveFilter() {
        super(0.85f, -0.5f, new PointF(0.5f, 0.5f));
    }
}
