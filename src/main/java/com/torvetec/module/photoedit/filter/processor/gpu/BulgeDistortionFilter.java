package com.torvetec.module.photoedit.filter.processor.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 凸起变形滤镜
 */
public class BulgeDistortionFilter extends GPUImageFilter {
    private float scale;
    private PointF center;
    private int scaleLocation;
    private float radius;
    private int radiusLocation;
    private int centerLocation;
    private int aspectRatioLocation;
    /**
     * Stays 0 until a size arrives through onOutputSizeChanged. With 0 the shader maps every y to
     * 0.5, so the distance test then depends on x alone.
     */
    private float aspectRatio;

    /**
     * Defaults are radius 0.85, scale 0.25 and center (0.5, 0.5). The argument order is radius,
     * then scale, then center.
     */
    public BulgeDistortionFilter() {
        this(0.85f, 0.25f, new PointF(0.5f, 0.5f));
    }

    public BulgeDistortionFilter(float radius, float scale, PointF center) {
        // Inside the radius the coordinate is scaled about the center by 1 - ((radius - dist) /
        // radius) * scale. With scale 0.25 that is 0.75 at the center, so the middle is enlarged,
        // and 1.0 at the radius, so the edge joins the unchanged image.
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform highp float aspectRatio;\n" +
                "uniform highp vec2 center;\n" +
                "uniform highp float radius;\n" +
                "uniform highp float scale;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "    highp float dist = distance(center, textureCoordinateToUse);\n" +
                "    textureCoordinateToUse = textureCoordinate;\n" +
                "    \n" +
                "    if (dist < radius)\n" +
                "    {\n" +
                "        textureCoordinateToUse -= center;\n" +
                "        highp float percent = 1.0 - ((radius - dist) / radius) * scale;\n" +
                "        textureCoordinateToUse = textureCoordinateToUse * percent;\n" +
                "        textureCoordinateToUse += center;\n" +
                "        \n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
                "    }\n" +
                "    else\n" +
                "    {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate );\n" +
                "    }\n" +
                "}");

        this.radius = radius;
        this.scale = scale;
        this.center = center;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each name must match a uniform declared in the fragment shader. A misspelled name gives
        // location -1, and GL silently ignores values set there.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        // Every stored value is sent again through its setter, so values set before this point
        // carry over.
        super.onInitialized();
        setAspectRatio(aspectRatio);
        setRadius(radius);
        setScale(scale);
        setCenter(center);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Height over width, e.g. 1920 / 1080 ≈ 1.78. The shader stretches y about 0.5 by this
        // factor so the distance test covers a round area: y = 0 maps to about -0.39.
        aspectRatio = (float) height / width;
        setAspectRatio(aspectRatio);
        super.onOutputSizeChanged(width, height);
    }

    private void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation, aspectRatio);
    }

    /**
     * The radius of the distortion
     *
     * @param radius radius
     */
    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusLocation, radius);
    }

    /**
     * The amount of distortion to apply
     *
     * @param scale scale
     */
    public void setScale(float scale) {
        this.scale = scale;
        setFloat(scaleLocation, scale);
    }

    /**
     * The center about which to apply the distortion, with a default of (0.5, 0.5)
     *
     * @param center PointF
     */
    public void setCenter(PointF center) {
        this.center = center;
        setPoint(centerLocation, center);
    }
}
