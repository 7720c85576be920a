// Stand-in for the MeiQia customer-service SDK's image-loader type
// (com.meiqia.meiqiasdk.imageloader.MQImageLoader): the type of the loader handed to MQConfig.init
// (the app's MeiQiaImageLoader). The stand-in's chat screen shows no images, so it has no members.
package com.meiqia.meiqiasdk.imageloader;

public interface MQImageLoader {
}
