package ralrano.core.imgresizer.opers;

/** Which side of the bound an image is fitted to. */
public enum ResizeMode {
    FIT_TO_WIDTH,
    FIT_TO_HEIGHT
}
