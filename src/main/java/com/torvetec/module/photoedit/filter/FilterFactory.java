/*
 * Builds the FilterProcessor for a content item and fills the default filter list. createProcessor
 * picks a builder by the item's kind id: 8 for normal GPU filters, 6 for age filters and 10 for
 * art filters. Each builder checks the item's package name against a fixed static list and returns
 * null when it doesn't match, and createProcessor then falls back to a UriFilterProcessor.
 * createGpuFilter turns a normal package name into a configured GPUImage filter. The age builder
 * and setupFilterList reuse it to add a second style pass.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.FilterGroup;
import com.torvetec.module.photoedit.filter.processor.FilterProcessor;
import com.torvetec.module.photoedit.filter.processor.OriginalFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.UriFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.age.AgeFaceService;
import com.torvetec.module.photoedit.filter.processor.age.LocalAgeFilter;
import com.torvetec.module.photoedit.filter.processor.resource.ResourceProcessor;
import com.torvetec.module.photoedit.filter.processor.resource.ZipDownloadProcessor;
import com.torvetec.module.photoedit.filter.processor.gpu.ConcaveFilter;
import com.torvetec.module.photoedit.filter.processor.gpu.GpuImageProcessor;
import com.torvetec.module.photoedit.filter.processor.gpu.HorizontalMirrorFilter;
import com.torvetec.module.photoedit.filter.processor.sketch.FaceSketchProcessor;
import com.torvetec.module.photoedit.filter.processor.sketch.SketchRepository;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterFactory {

    /**
     * Package names accepted for kind 8. Each one needs a matching case in createGpuFilter,
     * otherwise createNormalFilter still returns null.
     */
    private static final List<String> normalPackages = new ArrayList<>();
    /**
     * Art packages served from bundled raw resources. Art names outside this list go through
     * createArtUrlFilter and are downloaded instead.
     */
    private static final List<String> artPackages = new ArrayList<>();
    /**
     * Base age package names. An item's package name may extend one of these with "_" and a style
     * tag.
     */
    private static final List<String> agePackages = new ArrayList<>();
    /**
     * Tags allowed after the "_" in an age package name. createAgeFilter maps each one to a single
     * normal GPU filter.
     */
    private static final List<String> styleTags = new ArrayList<>();

    static {
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.retro");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.sketcher");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.blur");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.concave");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.emboss");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.fisheye");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.hmirror");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.bw");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.gamma");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.lightcross");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.negative");
        normalPackages.add("com.hundred.ios.hdwallpaper.normal.vignette");

        artPackages.add("com.hundred.ios.hdwallpaper.art.dragon");
        artPackages.add("com.hundred.ios.hdwallpaper.art.femme");
        artPackages.add("com.hundred.ios.hdwallpaper.art.kite");
        artPackages.add("com.hundred.ios.hdwallpaper.art.dolphin");

        agePackages.add("com.hundred.ios.hdwallpaper.age.fifty");
        agePackages.add("com.hundred.ios.hdwallpaper.age.sixty");
        agePackages.add("com.hundred.ios.hdwallpaper.age.seventy");

        styleTags.add("retro");
        styleTags.add("bnw");
        styleTags.add("vintage");
    }

    /**
     * Never returns null. A kind id other than 8, 6 or 10, or a builder that returns null, yields
     * a UriFilterProcessor built from the item's map id, name, icon and pay type. The bean's
     * content info and kind config must not be null.
     */
    public static FilterProcessor createProcessor(Context context, ContentBean bean, String imagePath,
                                                  AgeFaceService faceService) {
        FilterProcessor processor = null;
        ContentInfoBean infoBean = bean.getContentInfo();
        switch (infoBean.getKindConfig().getId()) {
            case 8:
                processor = createNormalFilter(context, bean);
                break;
            case 6:
                processor = createAgeFilter(context, bean, imagePath, faceService);
                break;
            case 10:
                processor = createArtFilter(context, bean);
                break;
        }
        if (processor != null) {
            // Processors without a level get level 1
            if (processor.getLevel() == -1) {
                processor.setLevel(1);
            }
        } else {
            // Fallback for unknown kinds and rejected package names, so callers always get a
            // usable processor.
            processor = new UriFilterProcessor(infoBean.getMapid(), infoBean.getName(),
                    getIconOrEmpty(infoBean), infoBean.getPaytype());
        }

        return processor;
    }

    /**
     * Returns null when the package isn't in normalPackages or createGpuFilter has no case for it.
     * createProcessor then uses the URI fallback.
     */
    private static GpuImageProcessor createNormalFilter(Context context, ContentBean bean) {
        String packageName = bean.getContentInfo().getPkgname();
        if (!normalPackages.contains(packageName)) {
            return null;
        }

        GPUImageFilter filter = createGpuFilter(packageName);
        if (filter != null) {
            ContentInfoBean infoBean = bean.getContentInfo();
            return new GpuImageProcessor(context, infoBean.getMapid(), infoBean.getName(),
                    filter, getIconOrEmpty(infoBean), infoBean.getPaytype());
        } else {
            return null;
        }
    }

    /**
     * Each call constructs a new filter instance, so the same name can feed several processors
     * without them sharing a filter object. Names without a case return null.
     */
    private static GPUImageFilter createGpuFilter(String packageName) {
        switch (packageName) {
            case "com.hundred.ios.hdwallpaper.normal.retro":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{
                        0.3588F, 0.7044F, 0.1368F, 0.0F,
                        0.2990F, 0.5870F, 0.1140F, 0.0F,
                        0.2392F, 0.4696F, 0.0912F, 0.0F,
                        0.0F, 0.0F, 0.0F, 1.0F
                });
            case "com.hundred.ios.hdwallpaper.normal.sketcher":
                return new GPUImageSketchFilter();
            case "com.hundred.ios.hdwallpaper.normal.blur":
                return new GPUImageGaussianBlurFilter();
            case "com.hundred.ios.hdwallpaper.normal.concave":
                return new ConcaveFilter();
            case "com.hundred.ios.hdwallpaper.normal.emboss":
                return new GPUImageEmbossFilter(1.0f);
            case "com.hundred.ios.hdwallpaper.normal.fisheye":
                // Arguments are radius 0.85, scale 0.25 and a center at the middle of the image in
                // normalized coordinates.
                return new GPUImageBulgeDistortionFilter(0.85f, 0.25f, new PointF(0.5f, 0.5f));
            case "com.hundred.ios.hdwallpaper.normal.hmirror":
                return new HorizontalMirrorFilter();
            case "com.hundred.ios.hdwallpaper.normal.bw":
                return new GPUImageGrayscaleFilter();
            case "com.hundred.ios.hdwallpaper.normal.gamma":
                return new GPUImageGammaFilter(1.5f);
            case "com.hundred.ios.hdwallpaper.normal.lightcross":
                // Brightness 0.1 is a small offset added to each color channel.
                return new GPUImageBrightnessFilter(0.1f);
            case "com.hundred.ios.hdwallpaper.normal.negative":
                return new GPUImageColorInvertFilter();
            case "com.hundred.ios.hdwallpaper.normal.vignette":
                // Black vignette centered on the image, starting at 0.3 and reaching full strength
                // at 0.75 of the distance from the center.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
        }

        return null;
    }

    /**
     * Listed art packages use a bundled resource. Any other name goes to the download path, which
     * still requires the art prefix.
     */
    private static FilterProcessor createArtFilter(Context context, ContentBean bean) {
        String packageName = bean.getContentInfo().getPkgname();
        if (artPackages.contains(packageName)) {
            return createArtFilterByPackage(context, bean);
        } else {
            return createArtUrlFilter(context, bean);
        }
    }

    private static FilterProcessor createArtFilterByPackage(Context context, ContentBean bean) {
        ContentInfoBean infoBean = bean.getContentInfo();
        // -1 marks "no match". Generated Android resource ids are positive, so the check below
        // returns null only when no case matched.
        int resourceId = -1;
        switch (infoBean.getPkgname()) {
            case "com.hundred.ios.hdwallpaper.art.dragon":
                resourceId = R.raw.dragon;
                break;
            case "com.hundred.ios.hdwallpaper.art.femme":
                resourceId = R.raw.femme;
                break;
            case "com.hundred.ios.hdwallpaper.art.kite":
                resourceId = R.raw.kite;
                break;
            case "com.hundred.ios.hdwallpaper.art.dolphin":
                resourceId = R.raw.dolphin;
                break;
        }

        if (resourceId <= 0) {
            return null;
        }

        return new ResourceProcessor(context, infoBean.getMapid(), infoBean.getName(),
                getIconOrEmpty(infoBean), resourceId, infoBean.getPaytype());
    }

    /**
     * Requires a non-empty package name that starts with the art prefix. For example, an unlisted
     * name such as "...art.forest" gets a ZipDownloadProcessor that uses the item's download URL.
     */
    private static FilterProcessor createArtUrlFilter(Context context, ContentBean bean) {
        ContentInfoBean infoBean = bean.getContentInfo();
        final String packageName = infoBean.getPkgname();
        if (TextUtils.isEmpty(packageName) || !packageName.startsWith("com.hundred.ios.hdwallpaper.art")) {
            return null;
        }

        return new ZipDownloadProcessor(context, infoBean.getMapid(), infoBean.getName(),
                getIconOrEmpty(infoBean), infoBean.getDownurl(), infoBean.getPaytype());
    }

    /**
     * Example: "...age.sixty_bnw" splits into base "...age.sixty" and tag "bnw", giving age 60
     * with a grayscale second pass. A name without "_" gets a plain age filter. An unknown base or
     * an unknown tag returns null, so createProcessor uses the URI fallback.
     */
    private static FilterProcessor createAgeFilter(Context context, ContentBean bean, String imagePath,
                                                   AgeFaceService faceService) {
        if (TextUtils.isEmpty(bean.getContentInfo().getPkgname())) {
            return null;
        }

        // Only the first two parts are read, so anything after a second "_" is ignored. A trailing
        // "_" gives one part, because split drops trailing empty strings.
        final String[] split = bean.getContentInfo().getPkgname().split("_");
        final String agePackage = split[0];
        final String styleTag = split.length > 1 ? split[1] : null;
        if (!agePackages.contains(agePackage)) {
            return null;
        }

        if (!TextUtils.isEmpty(styleTag) && !styleTags.contains(styleTag)) {
            return null;
        }

        GPUImageFilter secondFilter = null;
        if (!TextUtils.isEmpty(styleTag)) {
            switch (styleTag) {
                case "retro":
                    secondFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.retro");
                    break;
                case "bnw":
                    secondFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.bw");
                    break;
                case "vintage":
                    secondFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.vignette");
                    break;
            }
        }

        // 50 covers "fifty". The base was already checked against agePackages, so only the other
        // two values need cases.
        int age = 50;
        switch (agePackage) {
            case "com.hundred.ios.hdwallpaper.age.sixty":
                age = 60;
                break;
            case "com.hundred.ios.hdwallpaper.age.seventy":
                age = 70;
                break;
        }

        ContentInfoBean infoBean = bean.getContentInfo();
        int mapId = infoBean.getMapid();
        String name = infoBean.getName();
        if (secondFilter == null) {
            return new LocalAgeFilter(context, mapId, name, age, getIconOrEmpty(infoBean),
                    imagePath, infoBean.getPaytype(), faceService);
        } else {
            // The style pass is wrapped in its own GpuImageProcessor with the same map id and
            // name. It is passed to LocalAgeFilter as an extra processor.
            GpuImageProcessor imageProcessor = new GpuImageProcessor(context, mapId, name, secondFilter);
            return new LocalAgeFilter(context, mapId, name, age, getIconOrEmpty(infoBean),
                    imagePath, infoBean.getPaytype(), faceService, imageProcessor);
        }
    }

    /**
     * Clears the group first, so repeated calls don't pile up duplicates. It then adds the
     * original plus four sketch variants with ids 1 to 4, in that display order. The last three
     * chain a GPU pass: grayscale, retro or vignette.
     */
    public static void setupFilterList(Context context, FilterGroup filterGroup, String imagePath,
                                       SketchRepository sketchRepository) {
        filterGroup.getFilters().clear();
        filterGroup.addFilter(new OriginalFilterProcessor(context));
        filterGroup.addFilter(new FaceSketchProcessor(context, 1, "Sketch/Original",
                ImageLoader.getResourceUri(context, R.drawable.sketch_original), imagePath, 1, sketchRepository));

        GPUImageFilter bwFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.bw");
        filterGroup.addFilter(new FaceSketchProcessor(context, 2, "Sketch/B&W", ImageLoader.getResourceUri(context,
                R.drawable.sketch_bw), imagePath, 1, sketchRepository,
                new GpuImageProcessor(context, 2, "B&W", bwFilter)));

        GPUImageFilter retroFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.retro");
        filterGroup.addFilter(new FaceSketchProcessor(context, 3, "Sketch/Retro",
                ImageLoader.getResourceUri(context, R.drawable.sketch_retro), imagePath, 1, sketchRepository,
                new GpuImageProcessor(context, 3, "Retro", retroFilter)));

        GPUImageFilter vintageFilter = createGpuFilter("com.hundred.ios.hdwallpaper.normal.vignette");
        filterGroup.addFilter(new FaceSketchProcessor(context, 4, "Sketch/Vintage",
                ImageLoader.getResourceUri(context, R.drawable.sketch_vintage), imagePath, 1, sketchRepository,
                new GpuImageProcessor(context, 4, "Vintage", vintageFilter)));
    }

    /**
     * Turns a null icon into "", so processors never receive a null icon string.
     */
    private static String getIconOrEmpty(ContentInfoBean infoBean) {
        String icon = infoBean.getIcon();
        return icon == null ? "" : icon;
    }
}
