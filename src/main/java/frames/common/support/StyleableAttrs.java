package frames.common.support;

/** Attribute sets read with obtainStyledAttributes. */
public final class StyleableAttrs {
	// Index 0: the background of a gallery item.
	public static final int[] MyGallery = { android.R.attr.galleryItemBackground };
}
