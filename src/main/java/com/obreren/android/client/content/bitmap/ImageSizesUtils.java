package com.obreren.android.client.content.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.cache.keys.SimpleCacheUrlKey;
import com.github.obreren.droid_utils.cache.keys.URICacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.model.image.SimpleImage;
import com.obreren.android.api.model.user.AbstractGuyProfile;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.user.SingleImageUserProfile;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class to build {@link ImageSizes} sizes and URLs for images
 * requested from the server.
 * 
 */
@ThreadSafe
public class ImageSizesUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ImageSizesUtils() {}

    private static final String TAG = ImageSizesUtils.class.getSimpleName();

    /** Size of the cloudinary's server side generated thumbnails */
    public static final int SERVER_THUMB_SIZE = 105;

    /**
     * Percentage of the screen width or height, referred to the total screen
     * size
     */
    private static final int FULL_SCREEN_SIZE_PERC = 80;

    /**
     * Max width percentage for a medium image, based on the screen width size
     */
    private static final int MAX_MED_IMAGE_WIDTH_PERC = 40;

    /**
     * Max medium image width in pixels
     */
    private static final int MAX_MED_IMAGE_WIDTH;

    /**
     * Max width percentage for a large image, based on the screen width size
     */
    private static final int MAX_LARGE_IMAGE_WIDTH_PERC = 75;

    /**
     * Max large image width in pixels
     */
    private static final int MAX_LARGE_IMAGE_WIDTH;

    /**
     * Width-only size string with no height part, for example "864x" on a 1080 px wide screen.
     */
    private static final String FULL_SCREEN_IMAGE_WIDTH;

    /**
     * Height-only size string with no width part, for example "x1536" on a 1920 px tall screen.
     */
    private static final String FULL_SCREEN_IMAGE_HEIGHT;

    /**
     * Maximum original aspect ratio of a picture for which "full height"
     * images are used
     */
    private static final float MAX_ASPECT_RATIO_PORTRAIT_PICTURE = 95f / 100f;

    /**
     * Image sizes for users' pictures.<br/>
     * Object will be immutable, therefore we can safely use it as singleton.
     */
    private static volatile ImageSizes userImageSizes;

    /**
     * Lazily built like userImageSizes and shared by all callers.
     */
    private static volatile ImageSizes fullScreenImageSizes;

    /**
     * Medium image width in pixels, lazily loaded from resources.
     */
    private static volatile int MEDIUM_IMAGE_WIDTH = 0;

    /*
     * Display metrics do not change during the application life cycle, so
     * these sizes are computed only once
     */
    static {
        // This runs when the class is first loaded, so the application must already be
        // initialised. Screen sizes are read only once.
        final LuluApplication app = LuluApplication.get();
        final DisplayMetrics metrics = DroidUtils.getDefaultDisplayMetrics(app);
        MAX_MED_IMAGE_WIDTH = getMaxMedImageWidth(metrics);
        MAX_LARGE_IMAGE_WIDTH = getMaxLargeImageWidth(metrics);
        // The trailing "x" leaves the height open, so only the width is fixed.
        FULL_SCREEN_IMAGE_WIDTH = getFullScreenImageSize(metrics, true) + "x";
        // The leading "x" leaves the width open, so only the height is fixed.
        FULL_SCREEN_IMAGE_HEIGHT = "x" + getFullScreenImageSize(metrics, false);
    }

    /**
     * Returns the medium image width
     */
    private static int getMediumImageWidth() {
        // Zero means the value is not loaded yet. Two threads may both read the resource, but they
        // store the same value. If the dimension itself is 0, it is read again on every call.
        if (MEDIUM_IMAGE_WIDTH == 0) {
            MEDIUM_IMAGE_WIDTH = LuluApplication.get().getResources()
                    .getDimensionPixelSize(R.dimen.image_user_medium);
        }
        return MEDIUM_IMAGE_WIDTH;
    }

    /**
     * Returns the max medium image width, based on the screen size
     * 
     * @param metrics
     */
    @VisibleForTesting
    /* package */static int getMaxMedImageWidth(@Nonnull DisplayMetrics metrics) {
        // Integer division truncates before the multiply. A 720 px width gives 7 * 40 = 280, not
        // 288.
        return ((metrics.widthPixels / 100) * MAX_MED_IMAGE_WIDTH_PERC);
    }

    /**
     * Returns the max large image width, based on the screen size
     * 
     * @param metrics
     */
    @VisibleForTesting
    /* package */static int getMaxLargeImageWidth(@Nonnull DisplayMetrics metrics) {
        // The cast applies only to the quotient, so it truncates like integer division. A 1080 px
        // width gives 10 * 75 = 750, not 810.
        return (int) (metrics.widthPixels / 100f) * MAX_LARGE_IMAGE_WIDTH_PERC;
    }

    /**
     * Returns the quasi full screen size, based on the screen size
     * 
     * @param metrics
     * @param isWidth whether the width or height has to be evaluated
     */
    public static int getFullScreenImageSize(@Nonnull DisplayMetrics metrics,
            boolean isWidth) {
        // Here the cast comes after the multiply, so no precision is lost first. A 1080 px width
        // gives 864 and a 1920 px height gives 1536.
        final int size = (int) ((isWidth ? metrics.widthPixels : metrics.heightPixels) / 100f
                * FULL_SCREEN_SIZE_PERC);
        return size;
    }

    /**
     * Returns a {@link ImageSizes} object related to the eligible URL sizes for
     * users' pictures.
     */
    @Nonnull
    public static ImageSizes getUsersImageSizes(@Nonnull Resources res) {

        // There is no lock, so concurrent first calls may each build an instance. All of them hold
        // the same sizes, and the last write wins.
        if (userImageSizes == null) {
            final int medSize = getMediumImageWidth();
            // The order is medium, med-large and large squares, then the guy page width as a bare
            // number with no "x".
            userImageSizes = new ImageSizes(toSquared(medSize), toSquared(MAX_MED_IMAGE_WIDTH),
                    toSquared(MAX_LARGE_IMAGE_WIDTH),
                    Integer.toString(GuyPageRequest.getImageWidthPx()));
        }

        return userImageSizes;
    }

    /**
     * Returns a {@link ImageSizes} object related to the eligible URL sizes for
     * the bigger images shown on screen
     */
    @Nonnull
    public static ImageSizes getFullScreenImageSizes() {

        // Same unlocked lazy build as getUsersImageSizes.
        if (fullScreenImageSizes == null) {
            final String medSize = toSquared(getMediumImageWidth());
            final String medLargeSize = toSquared(MAX_MED_IMAGE_WIDTH);
            final String fullScreenSizeW = FULL_SCREEN_IMAGE_WIDTH;
            final String fullScreenH = FULL_SCREEN_IMAGE_HEIGHT;
            // The order is medium, med-large, width-only full screen, height-only full screen.
            fullScreenImageSizes = new ImageSizes(medSize, medLargeSize, fullScreenSizeW,
                    fullScreenH);
        }

        return fullScreenImageSizes;
    }

    /**
     * Returns the pixel size (used for both width and height) for a specific
     * size of a user's image
     */
    @Nonnegative
    @VisibleForTesting
    /* package */static int getUsersImagePixelSize(@Nonnull UsersImageSize imgSize) {
        // Zero is returned for any value not handled below. Callers treat it as "no sized URL" and
        // return null.
        int imgPixelSize = 0;
        switch (imgSize) {
            case THUMBNAIL:
                // The thumbnail size is fixed on the server side, not derived from the screen.
                imgPixelSize = SERVER_THUMB_SIZE;
                break;
            case MEDIUM:
                imgPixelSize = getMediumImageWidth();
                break;
            case MED_LARGE:
                imgPixelSize = MAX_MED_IMAGE_WIDTH;
                break;
            case LARGE:
                imgPixelSize = MAX_LARGE_IMAGE_WIDTH;
                break;
            default:
                break;
        }
        return imgPixelSize;
    }

    /**
     * Returns a string like 'size' + "x" + 'size'
     */
    @Nonnull
    @VisibleForTesting
    /* package */static String toSquared(final int size) {
        // For example, 400 gives "400x400".
        return size + "x" + size;
    }

    /**
     * Loads the initial url for the given image object.
     * 
     * @param pic the image object
     * @return the image's initial url if contained
     */
    @CheckForNull
    public static CacheUrlKey loadPictureUrlForSize(@Nonnull final Picture pic,
            @Nonnull final FullScreenImageSize size) {
        // The raw URL is used only for pictures that are not SimpleImage. A SimpleImage gets a
        // sized URL instead.
        final String url = pic.getUrl();
        if (pic instanceof SimpleImage) {
            return loadImageUrlForSize((SimpleImage) pic, size);
        } else if (url != null) {
            return new SimpleCacheUrlKey(url);
        }
        return null;
    }

    /**
     * Loads the initial url string for the given image object.
     * 
     * @param pic the image object
     * @return the image's initial url if contained
     * @see #loadPictureUrlForSize(Picture, FullScreenImageSize)
     */
    @CheckForNull
    public static String loadPictureUrlForSizeString(@Nonnull final Picture pic,
            @Nonnull final FullScreenImageSize size) {
        String url = pic.getUrl();
        if (pic instanceof SimpleImage) {
            url = loadImageUrlForSizeString((SimpleImage) pic, size);
        } else if (url == null) {
            url = null;
        }
        return url;
    }

    /**
     * Maps a full screen size to a cache key. Any constant not listed in the switch yields null.
     */
    @CheckForNull
    public static CacheUrlKey loadImageUrlForSize(@Nonnull final SimpleImage image,
            @Nonnull final FullScreenImageSize size) {
        CacheUrlKey url = null;
        // MEDIUM and MED_LARGE reuse the square user sizes. FULL_WIDTH and FULL_HEIGHT pass
        // one-sided size strings.
        switch (size) {
            case MEDIUM:
                url = loadImageUrlForSize(image, UsersImageSize.MEDIUM);
                break;
            case MED_LARGE:
                url = loadImageUrlForSize(image, UsersImageSize.MED_LARGE);
                break;
            case NORMAL:
            case THUMBNAIL:
                // NORMAL uses the plain URL and THUMBNAIL uses the thumbnail URL. Neither has a
                // size applied.
                final String urlStr = size != FullScreenImageSize.THUMBNAIL ? image.getUrl()
                        : image.getThumbnailUrl();
                if (urlStr != null) {
                    url = new SimpleCacheUrlKey(urlStr);
                }
                break;
            case FULL_HEIGHT:
                // getImageUrl falls back to the plain URL when no custom size is available.
                url = getImageUrl(image, FULL_SCREEN_IMAGE_HEIGHT);
                break;
            case FULL_WIDTH:
                url = getImageUrl(image, FULL_SCREEN_IMAGE_WIDTH);
                break;
        }
        return url;
    }

    /**
     * String counterpart of loadImageUrlForSize(SimpleImage, FullScreenImageSize), with the same
     * mapping per constant.
     */
    @CheckForNull
    public static String loadImageUrlForSizeString(@Nonnull final SimpleImage image,
            @Nonnull final FullScreenImageSize size) {
        String url = null;
        switch (size) {
            case MEDIUM:
                url = loadImageUrlForSizeString(image, UsersImageSize.MEDIUM);
                break;
            case MED_LARGE:
                url = loadImageUrlForSizeString(image, UsersImageSize.MED_LARGE);
                break;
            case FULL_WIDTH:
                url = getImageUrlString(image, FULL_SCREEN_IMAGE_WIDTH);
                break;
            case FULL_HEIGHT:
                url = getImageUrlString(image, FULL_SCREEN_IMAGE_HEIGHT);
                break;
            case NORMAL:
            case THUMBNAIL:
                url = size != FullScreenImageSize.THUMBNAIL ? image.getUrl()
                        : image.getThumbnailUrl();
                if (url == null) {
                    url = null;
                }
                break;
        }
        return url;
    }

    /**
     * Loads the url for the given image object and size.
     * 
     * @param image the image object
     * @param size the required size
     * @return the image's url if contained
     */
    @CheckForNull
    public static CacheUrlKey loadImageUrlForSize(@Nonnull final SimpleImage image,
            @Nonnull final UsersImageSize size) {
        // Only Image supports custom sized URLs. A plain SimpleImage returns the same URL for
        // every size except THUMBNAIL.
        if (image instanceof Image) {
            // Only Image supports custom sized URLs. A plain SimpleImage returns the same URL for
            // every size except THUMBNAIL.
            if (size != UsersImageSize.THUMBNAIL) {
                final int imgPixelSize = getUsersImagePixelSize(size);
                if (imgPixelSize > 0) {
                    final String sizeString = toSquared(imgPixelSize);
                    return getImageUrl((Image) image, sizeString);
                }
            } else {
                // A missing thumbnail gives null. It does not fall back to the full URL.
                final String thumbUrl = image.getThumbnailUrl();
                if (thumbUrl != null) {
                    return new SimpleCacheUrlKey(thumbUrl);
                }
            }
        } else { // Simple non custom sized URL
            final String urlStr = size != UsersImageSize.THUMBNAIL ? image.getUrl() : image
                    .getThumbnailUrl();
            if (urlStr != null) {
                return new SimpleCacheUrlKey(urlStr);
            }
        }
        return null;
    }

    /**
     * @see #loadImageUrlForSize(SimpleImage, UsersImageSize)
     */
    @CheckForNull
    public static String loadImageUrlForSizeString(@Nonnull final SimpleImage image,
            @Nonnull final UsersImageSize size) {
        if (image instanceof Image) {
            if (size != UsersImageSize.THUMBNAIL) {
                final int imgPixelSize = getUsersImagePixelSize(size);
                if (imgPixelSize > 0) {
                    final String sizeString = toSquared(imgPixelSize);
                    return getImageUrlString((Image) image, sizeString);
                }
            } else {
                final String thumbUrl = image.getThumbnailUrl();
                if (thumbUrl != null) {
                    return thumbUrl;
                }
            }
        } else { // Simple non custom sized URL
            final String url = size != UsersImageSize.THUMBNAIL ? image.getUrl() : image
                    .getThumbnailUrl();
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * Loads the url for the given user's {@link Picture} and size.
     * 
     * @param user the user owning the picture
     * @param imgSize the size of the picture
     */
    @CheckForNull
    public static CacheUrlKey loadUserPictureUrl(@CheckForNull final UserModel user,
            @Nonnull final UsersImageSize imgSize) {
        // Single-image profiles are checked first, so a type matching both goes through that path.
        // Any other UserModel, or null, gives null.
        if (user instanceof SingleImageUserProfile) {
            return loadUserPictureUrl((SingleImageUserProfile) user, imgSize);
        } else if (user instanceof AbstractGuyProfile) {
            return loadGuyPictureUrl(user, imgSize);
        }
        return null;
    }

    /**
     * Loads the url string for the given user's {@link Picture} and size.
     * 
     * @param user the user owning the picture
     * @param imgSize the size of the picture
     * @see #loadUserPictureUrl(UserModel, UsersImageSize)
     */
    @CheckForNull
    public static String loadUserPictureUrlString(@CheckForNull final UserModel user,
            @Nonnull final UsersImageSize imgSize) {
        if (user instanceof SingleImageUserProfile) {
            return loadUserPictureUrlString((SingleImageUserProfile) user, imgSize);
        
        } else if (user instanceof AbstractGuyProfile) {
            return loadGuyPictureUrlString(user, imgSize);
        }
        return null;
    }

    /**
     * Loads the url for the given {@link SingleImageUserProfile} user object.
     * 
     * @param user the user owning the picture
     * @param imgSize the size of the picture
     */
    @CheckForNull
    public static CacheUrlKey loadUserPictureUrl(@CheckForNull final SingleImageUserProfile user,
            @Nonnull final UsersImageSize imgSize) {
        if (user != null) {
            return getUserImageUrl(user, imgSize);
        }
        return null;
    }

    /**
     * Loads the url string for the given {@link SingleImageUserProfile} user
     * object.
     * 
     * @param user the user owning the picture
     * @param imgSize the size of the picture
     * @see #loadUserPictureUrl(SingleImageUserProfile, UsersImageSize)
     */
    @CheckForNull
    public static String loadUserPictureUrlString(@CheckForNull final SingleImageUserProfile user,
            @Nonnull final UsersImageSize imgSize) {
        if (user != null) {
            return getUserImageUrlString(user, imgSize);
        }
        return null;
    }

    /**
     * Retrieves the blurred version of one user's {@link Picture}.<br/>
     * The image URL is modified by inserting the string " e_blur:2000/ " after
     * the upload reference, so that the server returns the blurred version.
     * 
     * @param user the user owning the image
     * @param imgSize the size of the picture
     * @return the blurred user's picture
     */
    @CheckForNull
    public static CacheUrlKey loadUserPictureBlurredUrl(@CheckForNull final SingleImageUserProfile user,
            @Nonnull final UsersImageSize imgSize) {
        CacheUrlKey notBlurryImageUrl = null;
        if (user != null) {
            notBlurryImageUrl = getUserImageUrl(user, imgSize);
        }
        if (notBlurryImageUrl != null) {
            // The key's URL already carries the size, so the blur is applied to the sized image.
            // The result is null when no "upload/" segment exists.
            final String blurredUrl = getBlurryImageUrl(notBlurryImageUrl.getUrl());
            if (blurredUrl != null) {
                return new SimpleCacheUrlKey(blurredUrl);
            }
        }
        return null;
    }

    /**
     * String counter-part of
     * {@link #loadUserPictureBlurredUrl(SingleImageUserProfile, UsersImageSize)}.
     * 
     * @return the blurred version of an user's image or null if not available
     */
    @CheckForNull
    public static String loadUserPictureBlurredUrlString(
            @CheckForNull final SingleImageUserProfile user, @Nonnull final UsersImageSize imgSize) {
        String blurredUrl = null;
        if (user != null) {
            final String nonBlurryUrl = getUserImageUrlString(user, imgSize);
            // Blank URLs are skipped here as well as null ones, so an empty string also yields
            // null.
            if (StringUtils.isNotBlank(nonBlurryUrl)) {
                blurredUrl = getBlurryImageUrl(nonBlurryUrl);
            }
        }
        return blurredUrl;
    }

    /**
     * Loads the picture URL for a guy's {@link UserModel} object.
     * 
     * @see #loadUserPictureUrl(SingleImageUserProfile, UsersImageSize)
     */
    @CheckForNull
    public static CacheUrlKey loadGuyPictureUrl(@CheckForNull final UserModel guy,
            @Nullable UsersImageSize imgSize) {
        CacheUrlKey urlPic = null;
        if (guy != null && guy instanceof AbstractGuyProfile) {
            final GuyProfile luluGuy = (GuyProfile) guy;
            urlPic = getUserImageUrl(luluGuy, imgSize);
        }
        return urlPic;
    }

    /**
     * String counter-part of {@link #loadGuyPictureUrl(UserModel, UsersImageSize)}.
     * 
     * @return the <b>sharp</b> version of an user's image or null if not
     *         available
     */
    @CheckForNull
    public static String loadGuyPictureUrlString(@CheckForNull final UserModel guy,
            @Nullable UsersImageSize imgSize) {
        if (guy != null && guy instanceof AbstractGuyProfile) {
            final GuyProfile luluGuy = (GuyProfile) guy;
            return getUserImageUrlString(luluGuy, imgSize);
        }
        return null;
    }

    /**
     * Generates a {@link SingleImageUserProfile} user's image's url.
     * 
     * @param user the user with given image to provide URL for
     * @return the generated user's image url
     */
    @CheckForNull
    @VisibleForTesting
    /* package */static CacheUrlKey getUserImageUrl(@Nonnull SingleImageUserProfile user,
            @Nonnull UsersImageSize imgSize) {
        CacheUrlKey url = null;
        // Thumbnails come from the profile's own thumbnail URL, not from its Image.
        if (imgSize == UsersImageSize.THUMBNAIL) {
            String thumbnailUrl = user.getImageThumbnailUrl();
            if (thumbnailUrl != null) {
                url = new URICacheUrlKey(thumbnailUrl);
            }
        } else {
            // Other sizes become a square size string, for example "400x400".
            int imgPixelSize = getUsersImagePixelSize(imgSize);
            if (imgPixelSize > 0) {
                final String sizeString = toSquared(imgPixelSize);
                url = getUserImageUrl(user, sizeString);
            }
        }

        return url;
    }

    /**
     * String counter-part of
     * {@link #getUserImageUrl(SingleImageUserProfile, UsersImageSize)}
     * 
     * @param user the user
     * @return user's image url as string
     */
    @CheckForNull
    @VisibleForTesting
    /* package */static String getUserImageUrlString(@Nonnull SingleImageUserProfile user,
            @Nonnull UsersImageSize imgSize) {
        String url = null;
        if (imgSize == UsersImageSize.THUMBNAIL) {
            url = user.getImageThumbnailUrl();
        } else {
            final int imgPixelSize = getUsersImagePixelSize(imgSize);
            if (imgPixelSize > 0) {
                final String sizeString = toSquared(imgPixelSize);
                url = getUserImageUrlString(user, sizeString);
            }
        }
        return url;
    }

    /**
     * Null when the user has no Image.
     */
    @CheckForNull
    @VisibleForTesting
    /* package */static CacheUrlKey getUserImageUrl(@Nonnull SingleImageUserProfile user,
            @Nonnull String size) {
        final Image image = user.getImage();
        return image != null ? getImageUrl(image, size) : null;
    }

    @CheckForNull
    @VisibleForTesting
    /* package */static String getUserImageUrlString(@Nonnull SingleImageUserProfile user,
            @Nonnull String size) {
        final Image image = user.getImage();
        return image != null ? getImageUrlString(image, size) : null;
    }

    /**
     * Tries the custom size URL first, then falls back to the plain URL. Null only when both are
     * missing.
     */
    @CheckForNull
    @VisibleForTesting
    /* package */static CacheUrlKey getImageUrl(@Nonnull SimpleImage image, @Nonnull String size) {
        String imgUrl = null;
        if (image instanceof Image) {
            imgUrl = ((Image) image).getCustomSizeUrl(size);
        }
        // A SimpleImage that is not an Image always takes this branch, so it always logs the
        // warning.
        if (imgUrl == null) {
            imgUrl = image.getUrl();
            LogUtils.log(Log.WARN, TAG, "Falling back to standard size for " + image.getId());
        }
        return imgUrl != null ? new URICacheUrlKey(imgUrl) : null;
    }

    @CheckForNull
    @VisibleForTesting
    /* package */static String getImageUrlString(@Nonnull SimpleImage image, @Nonnull String size) {
        String imgUrl = null;
        if (image instanceof Image) {
            imgUrl = ((Image) image).getCustomSizeUrl(size);
        }
        if (imgUrl == null) {
            imgUrl = image.getUrl();
            LogUtils.log(Log.WARN, TAG, "Falling back to standard size for " + image.getId());
        }
        return imgUrl;
    }

    //
    // MISCELLANEOUS UTILITY METHODS
    //

    /**
     * Calculates the suggested image width, given the number of cells in a
     * Grid. It decreases progressively as the number increases.
     * 
     * @param context
     * @param cells number of columns in grid/m number of items to show
     * @param padding the padding used at each side of a cell
     * @return the suggested image width
     */
    public static int calcImageWidth(@Nonnull final Context context, final int cells,
            final int padding) {
        final DisplayMetrics metrics = DroidUtils.getDefaultDisplayMetrics(context);
        final int displayWidth = metrics.widthPixels;
        // Padding is counted once per gap, including both outer edges, so there are cells + 1
        // gaps.
        final int totalWidth = displayWidth - (cells + 1) * padding;
        // Integer division drops the remainder. A 1080 px width with 3 cells and padding 10 gives
        // (1080 - 40) / 3 = 346. A cells value of 0 throws ArithmeticException.
        return totalWidth / cells;
    }

    /**
     * Calculates the suggested image height, given it's original size and the
     * final width. It keeps constant the aspect ratio.
     * Returns 0 if any of the original sizes is 0.
     * 
     * @param originalHeight
     * @param originalWidth
     * @param newWidth
     * @return the suggested image height
     */
    @Nonnegative
    public static int getImageHeightConstantAspectRatio(final int originalHeight,
            final int originalWidth, final int newWidth) {
        // Without this guard, a zero width would make the ratio Infinity or NaN.
        if (originalHeight == 0 || originalWidth == 0) {
            return 0;
        }
        final float aspectRatio = (float) originalHeight / (float) originalWidth;
        // For example, an original size of 600 high by 800 wide scaled to a width of 1080 gives
        // 0.75 * 1080 = 810.
        final float newImageHeigth = aspectRatio * newWidth;
        // The result is rounded to the nearest pixel, not truncated.
        return Math.round(newImageHeigth);
    }

    /**
     * Sizes the view to the full device width at the drawable's aspect ratio and returns the
     * height used. The height is 0 if the drawable reports a zero intrinsic size.
     */
    @Nonnegative
    public static int setDeviceWidthDrawableIntoImageView(@Nonnull final Drawable drawable,
            @Nonnull final ImageView imageView, Context context) {

        // set picture adjusting height
        final DisplayMetrics metrics = DroidUtils.getDefaultDisplayMetrics(context);
        final int deviceWidth = metrics.widthPixels;

        // adjust image height to real aspect ratio
        final int originalWidth = drawable.getIntrinsicWidth();
        final int originalHeight = drawable.getIntrinsicHeight();
        int newHeight = getImageHeightConstantAspectRatio(originalHeight, originalWidth, deviceWidth);

        imageView.setImageDrawable(drawable);
        // This replaces any existing layout params with RelativeLayout ones, so earlier rules and
        // margins are dropped. The view must sit in a RelativeLayout.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, newHeight));
        return newHeight;

    }

    /**
     * Returns an adequate size between {@link FullScreenImageSize#FULL_WIDTH}
     * and {@link FullScreenImageSize#FULL_HEIGHT} for the used picture, basing
     * on its aspect ratio.<br/>
     * If the picture has an original ratio smaller/equal than
     * {@link #MAX_ASPECT_RATIO_PORTRAIT_PICTURE}, {@link FullScreenImageSize#FULL_HEIGHT}
     * will be adopted.
     * 
     * @param pic the picture to estimate the best size for
     */
    @Nonnull
    public static FullScreenImageSize getAdequateFullScreenImageSize(@Nonnull final Picture pic) {
        // The boundary is inclusive, so a ratio of exactly 0.95 still gets FULL_HEIGHT. Pictures
        // that are not Image always get FULL_WIDTH.
        if (pic instanceof Image
                && ((Image) pic).getOriginalRatio() <= MAX_ASPECT_RATIO_PORTRAIT_PICTURE) {
            return FullScreenImageSize.FULL_HEIGHT;
        }
        return FullScreenImageSize.FULL_WIDTH;
    }

    private static final String CLOUDINARY_UPLOAD_REFERENCE = "upload/";

    // The hard-coded number is the blur intensity
    private static final String BLURRY_IMAGE_URL_TAG = "e_blur:2000/";

    /**
     * Generate the blurry version of an user's {@link Picture} URL from the
     * other, by inserting {@link #BLURRY_IMAGE_URL_TAG} after the last upload
     * reference.<br/>
     * Keep in mind that the URL format is:
     * 
     * <pre>
     * {HTTP}://{SERVER}//{TYPE}/upload/{IMAGE_ID}
     * </pre>
     * 
     * @param imageUrl the image url
     * @return the new blurry image url, or null if it can't be generated
     * @see #BLURRY_IMAGE_URL_TAG
     */
    @CheckForNull
    /* package */static String getBlurryImageUrl(@Nonnull final String imageUrl) {
        String blurredImageUrl = null;

        try {
            // lastIndexOf is used, so when "upload/" occurs more than once the tag goes after the
            // last occurrence.
            final int uploadIndex = imageUrl.lastIndexOf(CLOUDINARY_UPLOAD_REFERENCE);
            // URLs without the upload reference can't be blurred
            if (uploadIndex >= 0) {
                // For example, ".../image/upload/abc.jpg" becomes
                // ".../image/upload/e_blur:2000/abc.jpg".
                blurredImageUrl = new StringBuilder(imageUrl).insert(CLOUDINARY_UPLOAD_REFERENCE
                        .length() + uploadIndex, BLURRY_IMAGE_URL_TAG).toString();
            }
        } catch (final IndexOutOfBoundsException e) {
            LogUtils.logException(TAG, "Error parsing image url to get blurred image url", e);
        }

        return blurredImageUrl;
    }

    /**
     * Contains different sizes for users' {@link Picture}s loaded on screen
     */
    public static enum UsersImageSize {
        
        /**
         * getLuluImageSize never returns THUMBNAIL. It is only reached by asking for it directly.
         */
        THUMBNAIL, MEDIUM, MED_LARGE, LARGE;
        
        /**
         * Returns the appropriate {@link UsersImageSize} size for a
         * {@link Picture}.
         * 
         * @param desiredWidth width of the desired image
         */
        @Nonnull
        public static UsersImageSize getLuluImageSize(final int desiredWidth) {
            // The thresholds have slack of +20 and +50 px. With a medium width of 200 and
            // MAX_MED_IMAGE_WIDTH of 400, a width below 220 gives MEDIUM, below 450 gives
            // MED_LARGE, and anything else gives LARGE.
            if (desiredWidth < getMediumImageWidth() + 20) {
                return MEDIUM;

            } else if (desiredWidth < MAX_MED_IMAGE_WIDTH + 50) {
                return MED_LARGE;

            } else {
                return LARGE;
            }
        }
        
    }

    /**
     * Contains different sizes for {@link Picture}s loaded on screen
     */
    public static enum FullScreenImageSize {

        /** Thumbnail size */
        THUMBNAIL, /** Standard size */
        NORMAL, /** Square, medium res */
        MEDIUM, /** Square, larger but yet medium res */
        MED_LARGE, /**
         * Quasi full screen width
         */
        FULL_WIDTH, /**
         * Quasi full screen height
         */
        FULL_HEIGHT;

        /**
         * Returns the appropriate {@link FullScreenImageSize} size for a {@link Picture}.
         * 
         * @param desiredWidth width of the desired image
         */
        @Nonnull
        public static FullScreenImageSize getLuluImageSize(final int desiredWidth) {
            // Only MEDIUM or MED_LARGE are ever chosen here. The full screen sizes must be
            // requested explicitly.
            if (desiredWidth < getMediumImageWidth() + 20) {
                return MEDIUM;

            } else { 
                return MED_LARGE;
            }
        }
    }

    /**
     * Can be implemented for usage when simple approximate cache keys can be
     * used
     */
    public interface CacheUrlKeyBuilder {

        /**
         * Create the specified key for the given position to be used for cache
         * storing
         * 
         * @param pic picture in the currently adapted position
         * @param pos the position currently considered
         * @return a valid {@link CacheUrlKey} object to be used in cache lookup
         */
        @CheckForNull
        public CacheUrlKey buildCacheKey(final Picture pic, final int pos);
    }
}
