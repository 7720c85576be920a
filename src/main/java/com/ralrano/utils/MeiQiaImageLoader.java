package com.ralrano.utils;

import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

/**
 * The image loader handed to the MeiQia customer-service SDK at start-up.
 */
public class MeiQiaImageLoader implements MQImageLoader {
}
