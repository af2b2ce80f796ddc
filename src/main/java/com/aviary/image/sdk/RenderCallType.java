package com.aviary.image.sdk;

public class RenderCallType {

    /** A thumbnail grid, a preview, or the full image with the filter applied. */
    public enum Type {
        PARAM_RENDER, PREVIEW_RENDER, FILTER_USE
    }
}
