package com.sellario.easyliao.view.im.image;

/**
 * EventBus event posted when the zoomed picture is tapped: the image viewer closes on it.
 */
public class ZooBus {
}
